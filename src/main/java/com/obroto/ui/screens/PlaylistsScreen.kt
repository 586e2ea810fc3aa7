package com.obroto.ui.screens

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import com.obroto.data.Playlist
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.zIndex
import com.obroto.data.PlaylistLibrary
import com.obroto.data.Video
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun PointerInputScope.detectPlaylistDrag(
    dragDropState: DragDropListState,
    scope: CoroutineScope,
    playlistLibrary: PlaylistLibrary,
    playlistId: String,
    orderedVideos: MutableState<List<Video>>,
) {
    // Dragging starts only after a long press, so taps and list scrolling still reach the rows.
    detectDragGesturesAfterLongPress(
        onDragStart = dragStart(dragDropState),
        onDrag = { change, offset ->
            change.consume()
            dragDropState.onDrag(offset.y)
        },
        onDragEnd = dragEnd(dragDropState, scope, playlistLibrary, playlistId, orderedVideos),
        onDragCancel = { dragDropState.onDragInterrupted() },
    )
}

private fun LazyListScope.playlistItems(
    orderedVideos: MutableState<List<Video>>,
    dragDropState: DragDropListState,
    onPlayVideos: (List<String>) -> Unit,
    scope: CoroutineScope,
    playlistLibrary: PlaylistLibrary,
    playlistId: String,
) {
    val videos = orderedVideos.value
    // Keys rows by video id so each row keeps its state when the order changes. Compose rejects
    // duplicate keys, so an id may appear only once.
    itemsIndexed(videos, key = { _, video -> video.id }) { positionIndex, video ->
        val isDraggingItem = dragDropState.draggingItemIndex == positionIndex
        PlaylistVideoRow(
            video = video,
            onClick = { onPlayVideos(listOf(video.id)) },
            onRemove = {
                scope.launch { playlistLibrary.removeVideo(playlistId, video.id) }
            },
            modifier = Modifier
                .zIndex(if (isDraggingItem) 1f else 0f)
                .graphicsLayer {
                    // Only the dragged row is shifted, at draw time without re-layout. The zIndex
                    // above draws it over its neighbours.
                    translationY = if (isDraggingItem) dragDropState.draggingItemOffset else 0f
                },
            isDragging = isDraggingItem,
        )
    }
}

// PLACEHOLDER (to be written)
@Composable
fun PlaylistsScreen(onOpenPlaylist: (Playlist) -> Unit) {}

@Composable
fun PlaylistDetailScreen(playlistId: String, onPlay: (List<String>) -> Unit, onBack: () -> Unit) {}

@Composable
internal fun PlaylistCard(playlist: Playlist, firstVideo: Video?, totalDuration: Long, onClick: () -> Unit, onDelete: () -> Unit) {}

@Composable
internal fun PlaylistVideoRow(video: Video, onClick: () -> Unit, onRemove: () -> Unit, modifier: Modifier, isDragging: Boolean) {}

private fun dragStart(dragDropState: DragDropListState): (Offset) -> Unit = { dragDropState.onDragStart(it) }

private fun dragEnd(
    dragDropState: DragDropListState,
    scope: CoroutineScope,
    playlistLibrary: PlaylistLibrary,
    playlistId: String,
    orderedVideos: MutableState<List<Video>>,
): () -> Unit = { dragDropState.onDragInterrupted() }
