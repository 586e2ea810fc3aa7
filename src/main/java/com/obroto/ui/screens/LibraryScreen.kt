/*
 * Builds the library tab: it reads the stored videos and playlists as state, filters them by the
 * query, sorts them by the chosen option, and hands the result to a lazy list of cards. The
 * screen's UI state lives in `remember`ed `MutableState` holders that are passed to small action
 * objects and content builders, so those objects read and change the same state as the screen. A
 * top bar, an optional selection bar and three dialogs all switch on these flags. `VideoCard`
 * draws one row, `exitSelection` resets selection, and `LibraryScreenSingletons` holds composable
 * lambdas that are built once and reused.
 */
package com.obroto.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obroto.data.Playlist
import com.obroto.data.PlaylistLibrary
import com.obroto.data.Video
import com.obroto.data.VideoLibrary
import com.obroto.data.foldForSearch
import com.obroto.data.formatDurationSeconds
import com.obroto.ui.theme.AppColors

/** Separador Vídeos: pesquisa, ordenação, seleção para reproduzir ou juntar a uma lista, apagar. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(onPlayVideos: (List<String>) -> Unit, onOpenAppInfo: () -> Unit) {
    // Both libraries are created once per composition from the application context. Until their
    // flows first emit, `collectAsState` reports empty lists, so the empty-library message can
    // show for a moment before the data arrives.
    val context = LocalContext.current
    val library = remember { VideoLibrary(context.applicationContext) }
    val playlistLibrary = remember { PlaylistLibrary(context.applicationContext) }
    val scope = rememberCoroutineScope()
    val videos = library.videos.collectAsState(initial = emptyList())
    val playlists = playlistLibrary.playlists.collectAsState(initial = emptyList<Playlist>())

    // All UI state is held with `remember`, so it is lost when the screen leaves composition. A
    // non-null `pendingDelete` is what opens the delete dialog, and `selectedIds` holds video ids,
    // not positions.
    val selectionMode = remember { mutableStateOf(false) }
    val selectedIds = remember { mutableStateOf(emptySet<String>()) }
    val pendingDelete = remember { mutableStateOf<Video?>(null) }
    val showPlaylistChooserDialog = remember { mutableStateOf(false) }
    val showCreatePlaylistDialog = remember { mutableStateOf(false) }
    val newPlaylistName = remember { mutableStateOf("") }
    val query = remember { mutableStateOf("") }
    val sortOption = remember { mutableStateOf(VideoSortOption.RECENTES) }
    val sortMenuExpanded = remember { mutableStateOf(false) }

    // Every word of the query must appear in the title, case and accents ignored.
    val terms = foldForSearch(query.value).split(" ").filter { it.isNotBlank() }
    // A blank query splits into no terms, and `all` on an empty list is true, so every video
    // matches. For example, "gato  preto" gives ["gato", "preto"], and the empty piece from the
    // double space is dropped.
    val found = videos.value.filter { v -> foldForSearch(v.title).let { t -> terms.all { it in t } } }
    // Both name orders compare the folded title, so case and accents do not change the order. The
    // sorts are stable, so videos with an equal key keep the order they had in the flow.
    val displayed = when (sortOption.value) {
        VideoSortOption.RECENTES -> found.sortedByDescending { it.savedAt }
        VideoSortOption.ANTIGOS -> found.sortedBy { it.savedAt }
        VideoSortOption.NOME_AZ -> found.sortedBy { foldForSearch(it.title) }
        VideoSortOption.NOME_ZA -> found.sortedByDescending { foldForSearch(it.title) }
    }
    // Maps each video id to the names of the playlists that contain it. With "Manhã" = [v1, v2]
    // and "Tarde" = [v1], v1 maps to ["Manhã", "Tarde"] and v2 to ["Manhã"]. A video in no
    // playlist has no key, and an id listed twice in one playlist gets that name twice.
    val playlistNames = playlists.value
        .flatMap { p -> p.videoIds.map { it to p.name } }
        .groupBy({ it.first }, { it.second })

    // Dialogs are placed outside this column, so they do not take part in its layout. Inside it,
    // the list area takes the space that is left, which keeps the selection bar at the bottom.
    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        // The title and the close button get the selection state holders themselves, not their
        // values, so they share the state the rest of the screen uses.
        TopAppBar(
            title = { SelectionTitle(onOpenAppInfo, selectionMode, selectedIds)() },
            navigationIcon = { SelectionCloseButton(selectionMode, selectedIds)() },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = AppColors.background,
                titleContentColor = AppColors.onSurface,
                navigationIconContentColor = AppColors.onSurface,
            ),
        )
        // Tests the unfiltered list, so a query that matches nothing still shows the search row
        // with an empty list. The hint only appears when the library has no videos.
        if (videos.value.isEmpty()) {
            Box(Modifier.weight(1f).fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                Text(
                    "Ainda não há vídeos. Adiciona um no separador Adicionar.",
                    color = AppColors.onSurfaceMuted,
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Remembered so that the same handler instance is passed on every recomposition.
                // It captures only the `query` holder, whose identity never changes.
                val onQueryChange = remember { SearchQueryChanged(query) }
                OutlinedTextField(
                    value = query.value,
                    onValueChange = onQueryChange,
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Pesquisar vídeos") },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    trailingIcon = {
                        if (query.value.isNotEmpty()) {
                            // The clear button is built on the same change handler the field uses,
                            // and it appears only while the query is not empty.
                            IconButton(onClick = remember { ClearQueryAction(onQueryChange) }) {
                                Icon(Icons.Default.Close, contentDescription = "Limpar pesquisa")
                            }
                        }
                    },
                    singleLine = true,
                )
                Box {
                    // Both menu callbacks are remembered once and hold the `sortOption` and
                    // `sortMenuExpanded` holders.
                    val onExpandedChange = remember { SortMenuExpandedChanged(sortMenuExpanded) }
                    val onSort = remember { SortOptionSelected(sortOption, sortMenuExpanded) }
                    IconButton(onClick = { onExpandedChange(true) }) {
                        Icon(Icons.AutoMirrored.Filled.Sort, contentDescription = "Ordenar", tint = AppColors.onSurface)
                    }
                    DropdownMenu(
                        expanded = sortMenuExpanded.value,
                        onDismissRequest = { onExpandedChange(false) },
                    ) {
                        // One item per `VideoSortOption` entry, in declaration order. The option
                        // now in use is drawn bold in the accent colour.
                        VideoSortOption.entries.forEach { option ->
                            val current = option == sortOption.value
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        option.label,
                                        color = if (current) AppColors.accent else AppColors.onSurface,
                                        fontWeight = if (current) FontWeight.Bold else FontWeight.Normal,
                                    )
                                },
                                onClick = { onSort(option) },
                            )
                        }
                    }
                }
            }
            // The content builder is not remembered, so it is rebuilt on each recomposition with
            // the current filtered and sorted list and the map of playlist names.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = LibraryListContent(
                    displayed, playlistNames, onPlayVideos, selectedIds, selectionMode, pendingDelete,
                ),
            )
        }
        // The selection bar gets the full video state, not the filtered list. `(this)` passes the
        // `AnimatedVisibilityScope` on to the built content.
        AnimatedVisibility(selectionMode.value) {
            LibraryScreenAnimatedContent(
                videos, onPlayVideos, selectedIds, showPlaylistChooserDialog, selectionMode,
            )(this)
        }
    }

    if (showPlaylistChooserDialog.value) {
        val onClose = remember { ClosePlaylistChooserAction(showPlaylistChooserDialog) }
        AlertDialog(
            onDismissRequest = onClose,
            title = { Text("Adicionar à lista") },
            text = {
                Column {
                    // The height limit of 320 dp keeps a long list of playlists scrolling inside
                    // the dialog, and the "Nova lista" button stays visible below it.
                    LazyColumn(
                        modifier = Modifier.heightIn(max = 320.dp),
                        content = LibraryScreenLazyListContent(
                            playlists, scope, videos, selectedIds, showPlaylistChooserDialog, selectionMode,
                            playlistLibrary,
                        ),
                    )
                    // The create action gets both dialog flags, so the chooser and the create
                    // dialog can be switched in one step.
                    TextButton(
                        onClick = remember {
                            OpenCreatePlaylistAction(showPlaylistChooserDialog, showCreatePlaylistDialog)
                        },
                    ) {
                        Icon(Icons.Default.Add, contentDescription = null, tint = AppColors.accent)
                        Spacer(Modifier.width(8.dp))
                        Text("Nova lista", color = AppColors.accent)
                    }
                }
            },
            confirmButton = { TextButton(onClick = onClose) { Text("Cancelar") } },
            containerColor = AppColors.surface,
        )
    }

    if (showCreatePlaylistDialog.value) {
        // The cancel action gets the typed name as well as the flag, so both are available when
        // the dialog is dismissed or cancelled.
        val onCancel = remember { ClearCreatePlaylistDialog(showCreatePlaylistDialog, newPlaylistName) }
        AlertDialog(
            onDismissRequest = onCancel,
            title = { Text("Nova lista") },
            text = {
                OutlinedTextField(
                    value = newPlaylistName.value,
                    onValueChange = remember { NewPlaylistNameChanged(newPlaylistName) },
                    label = { Text("Nome da lista") },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = remember {
                        // The create action is remembered and holds state holders, not values, so
                        // it reads the name and selection at click time. `enabled` blocks a name
                        // that is empty or only spaces.
                        CreatePlaylistAction(
                            scope, newPlaylistName, videos, selectedIds, showCreatePlaylistDialog, selectionMode,
                            playlistLibrary,
                        )
                    },
                    enabled = newPlaylistName.value.isNotBlank(),
                ) { Text("Criar") }
            },
            dismissButton = { TextButton(onClick = onCancel) { Text("Cancelar") } },
            containerColor = AppColors.surface,
        )
    }

    // The dialog stays open for as long as `pendingDelete` holds a video, and it names that
    // video's title.
    pendingDelete.value?.let { video ->
        val onCancel = remember { ClearPendingDeleteAction(pendingDelete) }
        // The confirm action is built on each recomposition with the video captured by `let`,
        // unlike the remembered cancel action.
        AlertDialog(
            onDismissRequest = onCancel,
            title = { Text("Apagar vídeo?") },
            text = { Text("\"${video.title}\" será apagado do dispositivo.") },
            confirmButton = {
                TextButton(onClick = DeleteVideoAction(video, scope, pendingDelete, library)) {
                    Text("Apagar", color = AppColors.danger)
                }
            },
            dismissButton = { TextButton(onClick = onCancel) { Text("Cancelar") } },
            containerColor = AppColors.surface,
        )
    }
}

/** Cartão de um vídeo: capa, título, duração e listas; toque longo seleciona. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun VideoCard(
    video: Video,
    onClick: () -> Unit,
    onToggleSelect: () -> Unit,
    onDelete: () -> Unit,
    selected: Boolean,
    selectionMode: Boolean,
    playlistNames: List<String>,
) {
    // One shape is shared by `clip` and `border`, so the background and the outline have the same
    // rounded corners.
    val shape = RoundedCornerShape(12.dp)
    // Modifiers apply from the outside in: clipping comes first so the background is rounded, and
    // padding comes last so the tap and long-press area covers the whole card. A tap calls
    // `onClick`, and a long press calls `onToggleSelect`.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) AppColors.accentSoft else AppColors.surface)
            .border(2.dp, if (selected) AppColors.accent else Color.Transparent, shape)
            .combinedClickable(onClick = onClick, onLongClick = onToggleSelect)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Thumbnail(video.localThumbnailPath, Icons.Default.Movie)
        Spacer(Modifier.width(12.dp))
        // Weight makes the text column take the width that is left, so the thumbnail and the
        // trailing icon keep their size.
        Column(Modifier.weight(1f)) {
            Text(
                video.title,
                color = AppColors.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(formatDurationSeconds(video.durationSeconds), color = AppColors.onSurfaceMuted, fontSize = 12.sp)
            // The playlist line is drawn only if the video is in a playlist. For example,
            // ["Manhã", "Tarde"] shows as "Manhã, Tarde" on one line, cut off with an ellipsis if
            // it is too long.
            if (playlistNames.isNotEmpty()) {
                Text(
                    playlistNames.joinToString(", "),
                    color = AppColors.accent,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // While selecting, the trailing slot shows the check state instead of the delete button.
        if (selectionMode) {
            // An unselected mark has no content description, so screen readers only announce
            // selected cards.
            Icon(
                if (selected) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                contentDescription = if (selected) "Selecionado" else null,
                modifier = Modifier.padding(12.dp),
                tint = if (selected) AppColors.accent else AppColors.onSurfaceMuted,
            )
        } else {
            // The delete button exists only outside selection mode, so a card cannot be deleted
            // while videos are being selected.
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = "Apagar", tint = AppColors.danger)
            }
        }
    }
}

/**
 * Clears both together, so the next selection mode starts with no ids left over from the last one.
 */
internal fun exitSelection(selectionMode: MutableState<Boolean>, selectedIds: MutableState<Set<String>>) {
    selectionMode.value = false
    selectedIds.value = emptySet()
}

/**
 * Each lambda is created once in this object and reused, so the same instance is passed on every
 * recomposition. The two labels have a `RowScope` receiver, which matches the content slot of
 * buttons.
 */
internal object LibraryScreenSingletons {
    val closeSelectionIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Sair da seleção")
    }
    val addToPlaylistLabel: @Composable RowScope.() -> Unit = { Text("Adicionar à lista") }
    val playLabel: @Composable RowScope.() -> Unit = { Text("Reproduzir") }
}
