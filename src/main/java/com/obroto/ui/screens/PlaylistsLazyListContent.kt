/*
 * Fills a lazy list with one card per playlist. It reads the current playlists from state and
 * looks up each playlist's videos by id to pick a cover video and sum the duration.
 */
package com.obroto.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obroto.data.Playlist
import com.obroto.data.Video

internal class PlaylistsLazyListContent(
    private val playlists: State<List<Playlist>>,
    private val videosById: Map<String, Video>,
    private val onOpenPlaylist: (Playlist) -> Unit,
    private val pendingDelete: MutableState<Playlist?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyList: LazyListScope) {
        val playlistsValue = playlists.value
        // Items are keyed by playlist id, so ids must be unique within the list.
        lazyList.items(playlistsValue, key = { it.id }) { playlist ->
            // First video of the playlist that is still known in the library
            val firstVideo = playlist.videoIds.firstNotNullOfOrNull(videosById::get)
            // Ids missing from the map count as zero; for example, durations 120 and 45 plus one
            // unknown id give 165.
            val totalDuration = playlist.videoIds.sumOf { videosById[it]?.durationSeconds ?: 0L }
            PlaylistCard(playlist, firstVideo, totalDuration, { onOpenPlaylist(playlist) }, {
                pendingDelete.value = playlist
            })
        }
    }
}
