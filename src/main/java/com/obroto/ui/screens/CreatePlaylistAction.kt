/*
 * Callable that turns the current selection into a new playlist named from the dialog text,
 * closing the dialog and leaving selection mode before the library call runs.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obroto.data.PlaylistLibrary
import com.obroto.data.Video
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CreatePlaylistAction(
    private val scope: CoroutineScope,
    private val newPlaylistName: MutableState<String>,
    private val videos: State<List<Video>>,
    private val selectedIds: MutableState<Set<String>>,
    private val showCreatePlaylistDialog: MutableState<Boolean>,
    private val selectionMode: MutableState<Boolean>,
    private val playlistLibrary: PlaylistLibrary
) : () -> Unit {

    override fun invoke() {
        val name = newPlaylistName.value.trim()
        // Keeps the order of the videos list and drops selected ids with no matching video: videos
        // [a, b, c] with selection {c, x, a} give [a, c].
        val ids = videos.value.filter { selectedIds.value.contains(it.id) }.map { it.id }
        showCreatePlaylistDialog.value = false
        newPlaylistName.value = ""
        exitSelection(selectionMode, selectedIds)
        scope.launch {
            playlistLibrary.create(name, ids)
        }
    }
}
