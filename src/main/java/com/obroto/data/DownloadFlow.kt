/*
 * Runs one download on the IO dispatcher. It fetches the video file into the library's videos
 * folder, then the thumbnail, then records a Video in the library and returns it. Because these
 * steps run in order, a failure in either download throws before anything is added to the library.
 */
package com.obroto.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DownloadFlow {
    /** Baixa o vídeo e a capa e salva o vídeo na biblioteca. */
    suspend fun run(
        ytdl: YoutubeDLManager,
        library: VideoLibrary,
        url: String,
        videoId: String,
        title: String,
        thumbnailUrl: String,
        duration: Long,
        onProgress: (Float, Long, String) -> Unit = { _, _, _ -> },
    ): Video = withContext(Dispatchers.IO) {
        val file = ytdl.download(url, library.videosDir, progress = onProgress, videoId = videoId)
        val localThumb = ThumbnailCache.download(thumbnailUrl, videoId, library.videosDir)
        val video = Video(
            id = videoId,
            title = title,
            thumbnailUrl = thumbnailUrl,
            localThumbnailPath = localThumb,
            durationSeconds = duration,
            videoPath = file.absolutePath,
            sourceUrl = url,
            savedAt = System.currentTimeMillis(),
        )
        library.add(video)
        video
    }
}
