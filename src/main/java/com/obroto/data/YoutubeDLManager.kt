package com.obroto.data

import android.content.Context
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import com.yausername.youtubedl_android.mapper.VideoInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Acesso ao yt-dlp da biblioteca youtubedl-android, iniciada uma vez por processo. */
class YoutubeDLManager(private val context: Context) {
    private val ytdl: YoutubeDL
        get() = YoutubeDL.getInstance().also { it.init(context.applicationContext) }

    /** Descarrega para `dir/<id>.<ext>` e devolve o ficheiro escrito. */
    fun download(url: String, dir: File, progress: (Float, Long, String) -> Unit, videoId: String): File {
        val name = sanitizeFileNameComponent(videoId)
        val request = YoutubeDLRequest(url)
            .addOption("-f", AppConstants.DOWNLOAD_FORMAT)
            .addOption("-o", File(dir, "$name.%(ext)s").absolutePath)
        ytdl.execute(request, videoId, progress)
        return dir.listFiles { f -> f.name.startsWith("$name.") && !f.name.endsWith(".part") }
            ?.maxByOrNull { it.lastModified() }
            ?: throw IllegalStateException("yt-dlp não escreveu o ficheiro de $videoId")
    }

    suspend fun getInfo(url: String): VideoInfo = withContext(Dispatchers.IO) { ytdl.getInfo(url) }

    /** Pesquisa no site de vídeos: uma linha JSON por resultado. */
    suspend fun search(query: String, count: Int = 10): List<VideoInfo> = withContext(Dispatchers.IO) {
        val request = YoutubeDLRequest("ytsearch$count:$query")
            .addOption("--dump-json")
            .addOption("--flat-playlist")
        ytdl.execute(request).out.lines().filter { it.isNotBlank() }
            .map { ytdl.objectMapper.readValue(it, VideoInfo::class.java) }
    }

    /** Atualiza o yt-dlp; devolve o texto de estado, e as falhas seguem como exceção. */
    suspend fun updateBinary(): String = withContext(Dispatchers.IO) {
        val status = ytdl.updateYoutubeDL(context.applicationContext)
        val version = ytdl.version(context.applicationContext)
        if (status == YoutubeDL.UpdateStatus.DONE) "Atualizado: $version" else "Em dia: $version"
    }
}
