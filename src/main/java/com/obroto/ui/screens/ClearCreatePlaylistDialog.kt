/*
 * Closes the create-playlist dialog and empties its name field, so the next time it opens it
 * starts blank.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearCreatePlaylistDialog(
	private val showCreatePlaylistDialog: MutableState<Boolean>,
	private val newPlaylistName: MutableState<String>
) : () -> Unit {
	override fun invoke() {
		showCreatePlaylistDialog.value = false
		newPlaylistName.value = ""
	}
}
