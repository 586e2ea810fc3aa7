package com.obroto.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obroto.data.Video

// PLACEHOLDER (to be written)
@Composable
fun LibraryScreen(onPlayVideos: (List<String>) -> Unit, onOpenAppInfo: () -> Unit) {}

@Composable
internal fun VideoCard(
    video: Video,
    onClick: () -> Unit,
    onToggleSelect: () -> Unit,
    onDelete: () -> Unit,
    selected: Boolean,
    selectionMode: Boolean,
    playlistNames: List<String>,
) {}

internal fun exitSelection(selectionMode: MutableState<Boolean>, selectedIds: MutableState<Set<String>>) {
    selectionMode.value = false
    selectedIds.value = emptySet()
}

internal object ComposableSingletonsLibraryScreenKt {
    val lambda_1: @Composable () -> Unit = {}
    val lambda_2: @Composable RowScope.() -> Unit = {}
    val lambda_3: @Composable RowScope.() -> Unit = {}
}
