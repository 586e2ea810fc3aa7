package com.obroto.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

private val Context.videosDataStore by preferencesDataStore(name = "laura_videos")

private val VIDEOS_KEY = stringPreferencesKey("videos")

/** Biblioteca dos vídeos guardados, em JSON numa DataStore; os ficheiros ficam em [videosDir]. */
class VideoLibrary(private val context: Context) {
    val videosDir: File = File(context.filesDir, AppConstants.VIDEOS_SUBDIR).apply { mkdirs() }

    val videos: Flow<List<Video>> = context.videosDataStore.data.map(::decode)

    suspend fun getAll(): List<Video> = videos.first()

    /** Um vídeo com o mesmo id é substituído. */
    suspend fun add(video: Video) = update { list -> list.filter { it.id != video.id } + video }

    /** Tira o vídeo da biblioteca e apaga o ficheiro e a capa. */
    suspend fun remove(id: String) {
        val video = getAll().find { it.id == id } ?: return
        update { list -> list.filter { it.id != id } }
        File(video.videoPath).delete()
        video.localThumbnailPath?.let { File(it).delete() }
    }

    private suspend fun update(change: (List<Video>) -> List<Video>) {
        context.videosDataStore.edit { it[VIDEOS_KEY] = Json.encodeToString(change(decode(it))) }
    }

    private fun decode(prefs: Preferences): List<Video> =
        prefs[VIDEOS_KEY]?.let { Json.decodeFromString<List<Video>>(it) } ?: emptyList()
}
