/*
 * Confirms a rename by trimming the typed text, hiding the dialog and renaming the playlist in a
 * coroutine.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.PlaylistLibrary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RenamePlaylistAction(
    private val scope: CoroutineScope,
    private val renameText: MutableState<String>,
    private val showRenameDialog: MutableState<Boolean>,
    private val playlistLibrary: PlaylistLibrary,
    private val playlistId: String,
) : () -> Unit {
    override fun invoke() {
        // The text is taken at confirm time; whitespace-only input becomes an empty name and is
        // still sent.
        val name = renameText.value.trim()
        showRenameDialog.value = false
        scope.launch { playlistLibrary.rename(playlistId, name) }
    }
}
