package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearPendingDeleteAction<T>(
    private val pendingDelete: MutableState<T?>
)  : () -> Unit {
  /**
   * Drops the pending video, playlist or activity without removing it from the library.
   */
  override fun invoke() {
    pendingDelete.value = null
  }
}
