/*
 * Hides the rename dialog by setting the shared visibility flag to false.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class HideRenameDialogAction(
    private val showRenameDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRenameDialog.value = false
    }
}
