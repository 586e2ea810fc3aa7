package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.Playlist

internal class ClearPendingDeleteAction(
    private val pendingDelete: MutableState<Playlist?>,
) : () -> Unit {
    /**
     * Cancels the delete confirmation; nothing is removed from the library.
     */
    override fun invoke() {
        pendingDelete.value = null
    }
}
