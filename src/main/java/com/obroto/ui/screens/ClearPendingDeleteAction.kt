package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.Video

internal class ClearPendingDeleteAction(
    private val pendingDelete: MutableState<Video?>
)  : () -> Unit {
  /**
   * Drops the pending video without removing it from the library.
   */
  override fun invoke() {
    pendingDelete.value = null
  }
}
