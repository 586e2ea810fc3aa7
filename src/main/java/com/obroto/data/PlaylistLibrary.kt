/*
 * Stores all playlists as one JSON list under a single key of a preferences DataStore. Each
 * mutation goes through update, which decodes, transforms and re-encodes the list inside one
 * DataStore edit. The playlists flow decodes that key on each emission.
 */
package com.obroto.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

private val Context.playlistsDataStore by preferencesDataStore(name = "laura_playlists")

private val PLAYLISTS_KEY = stringPreferencesKey("playlists")

/** Listas de reprodução: ids de vídeos por ordem, em JSON na DataStore. */
class PlaylistLibrary(private val context: Context) {
    val playlists: Flow<List<Playlist>> = context.playlistsDataStore.data.map(::decode)

    suspend fun create(name: String, videoIds: List<String>): Playlist {
        // A fresh random UUID becomes the id. Duplicate ids collapse while keeping first order, so
        // [a, b, a] becomes [a, b]. The new playlist is appended last.
        val playlist = Playlist(UUID.randomUUID().toString(), name, videoIds.distinct(), System.currentTimeMillis())
        update { it + playlist }
        return playlist
    }

    /** Um vídeo que já está na lista não entra outra vez. */
    suspend fun addVideos(id: String, videoIds: List<String>) =
        change(id) { it.copy(videoIds = (it.videoIds + videoIds).distinct()) }

    // List minus removes only the first occurrence of videoId.
    suspend fun removeVideo(id: String, videoId: String) =
        change(id) { it.copy(videoIds = it.videoIds - videoId) }

    // Stores the given order as is, without removing duplicates.
    suspend fun reorder(id: String, videoIds: List<String>) = change(id) { it.copy(videoIds = videoIds) }

    suspend fun rename(id: String, name: String) = change(id) { it.copy(name = name) }

    suspend fun delete(id: String) = update { list -> list.filter { it.id != id } }

    // An unknown id leaves every playlist unchanged.
    private suspend fun change(id: String, edit: (Playlist) -> Playlist) =
        update { list -> list.map { if (it.id == id) edit(it) else it } }

    private suspend fun update(change: (List<Playlist>) -> List<Playlist>) {
        context.playlistsDataStore.edit { it[PLAYLISTS_KEY] = Json.encodeToString(change(decode(it))) }
    }

    // An absent key yields an empty list.
    private fun decode(prefs: Preferences): List<Playlist> =
        prefs[PLAYLISTS_KEY]?.let { Json.decodeFromString<List<Playlist>>(it) } ?: emptyList()
}
