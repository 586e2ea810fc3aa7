/*
 * Shows the playlist overview and a detail screen for one playlist, where videos can be played,
 * removed, renamed as a group and reordered by a long-press drag. Each screen builds its own
 * VideoLibrary and PlaylistLibrary from the application context and collects their flows as state,
 * starting from empty lists. In the detail screen, the local orderedVideos list follows the stored
 * order until a drag begins. During the drag, DragDropListState's onMove reorders only that local
 * list. When the drag ends, the resulting id order is written back through PlaylistLibrary.reorder
 * in a coroutine. The pointer handler sits on the whole LazyColumn, and each row reads the drag
 * index and offset to lift and shift itself.
 */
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
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obroto.data.VideoLibrary
import com.obroto.data.formatDurationHoursMinutes
import com.obroto.data.formatDurationSeconds
import com.obroto.ui.theme.AppColors

/**
 * Runs as long as the pointerInput block lives. A long press starts a drag, each move passes only
 * its vertical delta to dragDropState, drag end stores the new order, and a cancel only resets the
 * drag state without storing anything.
 */
private suspend fun PointerInputScope.detectPlaylistDrag(
    dragDropState: DragDropListState,
    scope: CoroutineScope,
    playlistLibrary: PlaylistLibrary,
    playlistId: String,
    orderedVideos: MutableState<List<Video>>,
) {
    // Consuming each change marks the move as handled, so other pointer handlers that check for
    // consumption ignore it.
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

/**
 * Emits one row per video in the local order, keyed by video id so a row keeps its identity when
 * it changes position. Removal goes straight to the store. The row disappears only after the
 * playlists flow emits and the LaunchedEffect rebuilds orderedVideos, which it skips while a drag
 * is running.
 */
private fun LazyListScope.playlistItems(
    orderedVideos: MutableState<List<Video>>,
    dragDropState: DragDropListState,
    onPlayVideos: (List<String>) -> Unit,
    scope: CoroutineScope,
    playlistLibrary: PlaylistLibrary,
    playlistId: String,
) {
    // Reading the value inside the list content ties the rows to orderedVideos, so each move
    // during a drag recomposes them.
    val videos = orderedVideos.value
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
                    // translationY moves only the drawn row, not its layout slot. zIndex 1 keeps
                    // it drawn above its neighbours while it passes over them.
                    translationY = if (isDraggingItem) dragDropState.draggingItemOffset else 0f
                },
            isDragging = isDraggingItem,
        )
    }
}

/**
 * Top-level playlist list. It shows an explanatory message when there are no playlists, and
 * otherwise a card list. Deleting goes through a confirmation dialog driven by pendingDelete.
 */
@Composable
fun PlaylistsScreen(onOpenPlaylist: (Playlist) -> Unit) {
    val context = LocalContext.current
    // remember without keys builds each library once for this composition. Both get the
    // application context rather than the Activity.
    val library = remember { VideoLibrary(context.applicationContext) }
    val playlistLibrary = remember { PlaylistLibrary(context.applicationContext) }
    val scope = rememberCoroutineScope()
    // Because the initial value is an empty list, the first frames show the no-playlists message
    // until the playlists flow emits.
    val videos = library.videos.collectAsState(initial = emptyList())
    val playlists = playlistLibrary.playlists.collectAsState(initial = emptyList())
    val pendingDelete = remember { mutableStateOf<Playlist?>(null) }
    // Rebuilt only when the video list changes, so the card content can look up videos by id
    // without searching the list each time.
    val videosById = remember(videos.value) { videos.value.associateBy { it.id } }

    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        Text(
            "Listas",
            color = AppColors.onSurface,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 16.dp, top = 20.dp, end = 16.dp, bottom = 12.dp),
        )
        if (playlists.value.isEmpty()) {
            Text(
                "Ainda não há listas. Seleciona vídeos no separador Vídeos para criar uma.",
                color = AppColors.onSurfaceMuted,
                fontSize = 14.sp,
                modifier = Modifier.padding(16.dp),
            )
        } else {
            // Row building is handed to PlaylistsLazyListContent along with the state holders
            // themselves, not their current values.
            LazyColumn(
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = PlaylistsLazyListContent(playlists, videosById, onOpenPlaylist, pendingDelete),
            )
        }
    }

    // A non-null pendingDelete shows the dialog. Dismissing and Cancelar both use the clear
    // action, and the confirm action receives the playlist captured here.
    pendingDelete.value?.let { playlist ->
        AlertDialog(
            onDismissRequest = ClearPendingDeleteAction(pendingDelete),
            title = { Text("Apagar lista?") },
            text = { Text("A lista \"${playlist.name}\" será apagada. Os vídeos continuam guardados.") },
            confirmButton = {
                TextButton(onClick = DeletePlaylistAction(playlist, scope, pendingDelete, playlistLibrary)) {
                    Text("Apagar", color = AppColors.danger)
                }
            },
            dismissButton = { TextButton(onClick = ClearPendingDeleteAction(pendingDelete)) { Text("Cancelar") } },
        )
    }
}

/**
 * Detail screen for one playlist. Rows come from orderedVideos, the top bar offers back, rename
 * and play-all, and a rename dialog is shown when showRenameDialog is true.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistDetailScreen(playlistId: String, onPlay: (List<String>) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val library = remember { VideoLibrary(context.applicationContext) }
    val playlistLibrary = remember { PlaylistLibrary(context.applicationContext) }
    val scope = rememberCoroutineScope()
    val videos = library.videos.collectAsState(initial = emptyList())
    val playlists = playlistLibrary.playlists.collectAsState(initial = emptyList())
    // Null while the playlists flow is still at its initial empty list or when no playlist has
    // this id. The title then shows an empty string and the list has no rows.
    val playlist = playlists.value.firstOrNull { it.id == playlistId }
    val showRenameDialog = remember { mutableStateOf(false) }
    val renameText = remember { mutableStateOf("") }

    // The rows shown, in the order a drag leaves them; moves change only this list until the drag ends.
    val orderedVideos = remember { mutableStateOf<List<Video>>(emptyList()) }
    val lazyListState = rememberLazyListState()
    val dragDropState = remember {
        // Example: rows A, B, C and onMove(0, 2). removeAt(0) takes A and leaves B, C, then add(2,
        // A) gives B, C, A. Building a new list gives the state a new value, so the change is
        // observed.
        DragDropListState(lazyListState, onMove = { from, to ->
            orderedVideos.value = orderedVideos.value.toMutableList().apply { add(to, removeAt(from)) }
        })
    }
    // Follows the stored order (ids no longer in the library are skipped), but never under a drag.
    LaunchedEffect(playlist?.videoIds, videos.value) {
        if (dragDropState.draggingItemIndex == null) {
            val byId = videos.value.associateBy { it.id }
            // Keeps the stored order and drops ids with no video. With stored ids x, y, z and no
            // video for y, the rows are x, z.
            orderedVideos.value = playlist?.videoIds.orEmpty().mapNotNull(byId::get)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(playlist?.name ?: "", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                },
                actions = {
                    IconButton(onClick = {
                        renameText.value = playlist?.name ?: ""
                        showRenameDialog.value = true
                    }) {
                        // The field is preset with the current name each time the dialog opens,
                        // not with whatever was typed before.
                        Icon(Icons.Default.Edit, contentDescription = "Renomear")
                    }
                    IconButton(
                        onClick = { onPlay(orderedVideos.value.map { it.id }) },
                        enabled = orderedVideos.value.isNotEmpty(),
                    ) {
                        // Plays the ids in the order shown on screen. The button is disabled when
                        // there are no rows.
                        Icon(Icons.Default.PlayArrow, contentDescription = "Reproduzir tudo")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = AppColors.background,
                    titleContentColor = AppColors.onSurface,
                    navigationIconContentColor = AppColors.onSurface,
                    actionIconContentColor = AppColors.accent,
                ),
            )
        },
        containerColor = AppColors.background,
    ) { padding ->
        // No contentPadding: DragDropListState compares the touch position with the rows' offsets.
        LazyColumn(
            state = lazyListState,
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .pointerInput(dragDropState) {
                    // Keyed on dragDropState, which is remembered once, so recompositions do not
                    // restart the gesture detector in the middle of a drag.
                    detectPlaylistDrag(dragDropState, scope, playlistLibrary, playlistId, orderedVideos)
                },
        ) {
            playlistItems(orderedVideos, dragDropState, onPlay, scope, playlistLibrary, playlistId)
        }
    }

    // The text field edits renameText. The save and hide actions receive the same state holders
    // that control the dialog.
    if (showRenameDialog.value) {
        AlertDialog(
            onDismissRequest = HideRenameDialogAction(showRenameDialog),
            title = { Text("Renomear lista") },
            text = {
                OutlinedTextField(
                    value = renameText.value,
                    onValueChange = RenameTextChangeAction(renameText),
                    label = { Text("Nome") },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = RenamePlaylistAction(scope, renameText, showRenameDialog, playlistLibrary, playlistId),
                ) { Text("Guardar") }
            },
            dismissButton = { TextButton(onClick = HideRenameDialogAction(showRenameDialog)) { Text("Cancelar") } },
        )
    }
}

/**
 * Card for one playlist in the overview. It shows the thumbnail of firstVideo, or a playlist icon
 * when that is null, the name on up to two lines, and a count with the total duration. Tapping the
 * card and tapping the delete icon call separate callbacks.
 */
@Composable
internal fun PlaylistCard(playlist: Playlist, firstVideo: Video?, totalDuration: Long, onClick: () -> Unit, onDelete: () -> Unit) {
    // Counts stored ids, not resolved videos, so ids without a matching video are still counted.
    val count = playlist.videoIds.size
    Card(
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.surface),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Thumbnail(firstVideo?.localThumbnailPath, Icons.AutoMirrored.Filled.PlaylistPlay)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(playlist.name, color = AppColors.onSurface, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // The plural suffix is dropped only for exactly one: 0 gives "0 vídeos", 1 gives
                // "1 vídeo", 2 gives "2 vídeos".
                Text(
                    "$count vídeo${if (count != 1) "s" else ""} · ${formatDurationHoursMinutes(totalDuration)}",
                    color = AppColors.onSurfaceMuted,
                    fontSize = 13.sp,
                )
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = "Apagar lista", tint = AppColors.onSurfaceMuted)
            }
        }
    }
}

/**
 * Card for one video in the detail list. While isDragging it uses accentSoft and 8dp elevation.
 * The caller's modifier comes before fillMaxWidth and padding, so the drag offset and zIndex move
 * the whole padded card.
 */
@Composable
internal fun PlaylistVideoRow(video: Video, onClick: () -> Unit, onRemove: () -> Unit, modifier: Modifier, isDragging: Boolean) {
    Card(
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = if (isDragging) AppColors.accentSoft else AppColors.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isDragging) 8.dp else 0.dp),
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp),
    ) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Thumbnail(video.localThumbnailPath, Icons.Default.Movie)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(video.title, color = AppColors.onSurface, fontSize = 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text(formatDurationSeconds(video.durationSeconds), color = AppColors.onSurfaceMuted, fontSize = 12.sp)
            }
            // Only calls onRemove. Here that removes the video from this playlist, not from the
            // video library.
            IconButton(onClick = onRemove) {
                Icon(Icons.Default.Close, contentDescription = "Remover da lista", tint = AppColors.onSurfaceMuted)
            }
        }
    }
}

/** 16:9 thumbnail from a local file, or a plain box with [placeholder] when there is none. */
@Composable
internal fun Thumbnail(path: String?, placeholder: ImageVector) {
    // Decoding is keyed on path, so each file is decoded once per path rather than on every
    // recomposition. A null path, or a file BitmapFactory cannot decode, yields null and the
    // placeholder is shown.
    val bitmap = remember(path) { path?.let { BitmapFactory.decodeFile(it)?.asImageBitmap() } }
    val modifier = Modifier.size(96.dp, 54.dp).clip(RoundedCornerShape(8.dp))
    if (bitmap != null) {
        // Crop fills the 96 by 54 box and cuts off the edges of images that are not 16:9.
        Image(bitmap, contentDescription = null, contentScale = ContentScale.Crop, modifier = modifier)
    } else {
        Box(modifier.background(AppColors.accentSoft), contentAlignment = Alignment.Center) {
            Icon(placeholder, contentDescription = null, tint = AppColors.accent)
        }
    }
}

/**
 * Hands dragDropState the position where the long press began, which it compares with the rows'
 * offsets.
 */
private fun dragStart(dragDropState: DragDropListState): (Offset) -> Unit = { dragDropState.onDragStart(it) }

/**
 * Resets the drag state first, then reads the local order and launches the store write, so the
 * gesture callback does not wait on storage.
 */
private fun dragEnd(
    dragDropState: DragDropListState,
    scope: CoroutineScope,
    playlistLibrary: PlaylistLibrary,
    playlistId: String,
    orderedVideos: MutableState<List<Video>>,
): () -> Unit = {
    dragDropState.onDragInterrupted()
    // The rows already show the new order; storing it makes it stay.
    val ids = orderedVideos.value.map { it.id }
    scope.launch { playlistLibrary.reorder(playlistId, ids) }
}
