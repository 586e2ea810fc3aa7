/*
 * Closes the playlist chooser dialog by setting its shared flag to false.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class ClosePlaylistChooserAction(
    private val showPlaylistChooserDialog: MutableState<Boolean>
)  : () -> Unit {
  override fun invoke() {
    showPlaylistChooserDialog.value = false
  }
}
