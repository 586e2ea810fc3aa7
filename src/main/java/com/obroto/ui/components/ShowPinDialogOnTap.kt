/*
 * Tap callback that opens the PIN dialog by setting the shared flag to true, so repeated taps keep
 * it true.
 */
package com.obroto.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ShowPinDialogOnTap(private val showPinDialog: MutableState<Boolean>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        showPinDialog.value = true
    }
}
