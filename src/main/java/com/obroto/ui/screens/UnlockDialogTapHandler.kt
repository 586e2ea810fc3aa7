/*
 * Tap callback that ignores the position and sets the unlock-dialog flag to true; repeated taps
 * leave it true.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class UnlockDialogTapHandler(private val showUnlockDialog: MutableState<Boolean>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        showUnlockDialog.value = true
    }
}
