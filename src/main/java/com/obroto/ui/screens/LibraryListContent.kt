/*
 * Fills a lazy list with one VideoCard per entry of displayedVideos, keyed by video id. A tap
 * plays just that video, unless selection mode is on; then it toggles the video's id in
 * selectedIds. A long-press-style toggle always switches selection mode on before toggling. Delete
 * only stores the video in pendingDelete for the caller to handle. Playlist names come from
 * playlistNamesByVideoId and default to an empty list.
 */
package com.obroto.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.obroto.data.Video

internal class LibraryListContent(
    private val displayedVideos: List<Video>,
    private val playlistNamesByVideoId: Map<String, List<String>>,
    private val onPlayVideos: (List<String>) -> Unit,
    private val selectedIds: MutableState<Set<String>>,
    private val selectionMode: MutableState<Boolean>,
    private val pendingDelete: MutableState<Video?>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Compose requires keys to be unique, so two videos with the same id in displayedVideos
        // would fail here.
        scope.items(
            count = displayedVideos.size,
            key = { index -> displayedVideos[index].id },
            contentType = { null },
            itemContent = { index ->
                val video = displayedVideos[index]
                val selected = selectedIds.value.contains(video.id)
                val inSelection = selectionMode.value
                VideoCard(
                    video = video,
                    onClick = remember(selected, video, onPlayVideos) {
                        {
                            // selected is captured at composition but is a remember key, so each
                            // change in selection rebuilds this lambda with the current value.
                            if (selectionMode.value) {
                                selectedIds.value =
                                    if (selected) selectedIds.value - video.id else selectedIds.value + video.id
                            } else {
                                onPlayVideos(listOf(video.id))
                            }
                        }
                    },
                    onToggleSelect = remember(video, selected) {
                        {
                            selectionMode.value = true
                            selectedIds.value =
                                if (selected) selectedIds.value - video.id else selectedIds.value + video.id
                        }
                    },
                    onDelete = remember(video) { { pendingDelete.value = video } },
                    selected = selected,
                    selectionMode = inSelection,
                    playlistNames = playlistNamesByVideoId[video.id] ?: emptyList(),
                )
            },
        )
    }
}
