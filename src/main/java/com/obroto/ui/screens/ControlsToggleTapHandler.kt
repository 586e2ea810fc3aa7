/*
 * Tap callback that ignores the tap position and flips the shared controls-visibility flag on each
 * call.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class ControlsToggleTapHandler(private val showControls: MutableState<Boolean>) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        showControls.value = !showControls.value
    }
}
