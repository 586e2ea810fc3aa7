/*
 * Callable that swaps the playlist chooser dialog for the create-playlist dialog by turning one
 * flag off and the other on.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenCreatePlaylistAction(
    private val showPlaylistChooserDialog: MutableState<Boolean>,
    private val showCreatePlaylistDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showPlaylistChooserDialog.value = false
        showCreatePlaylistDialog.value = true
    }
}
