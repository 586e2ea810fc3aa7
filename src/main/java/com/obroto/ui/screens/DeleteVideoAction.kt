/*
 * Confirms a pending video deletion. It clears the pending state first, then asks the library to
 * remove the video by id in a coroutine.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.Video
import com.obroto.data.VideoLibrary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteVideoAction(
    private val video: Video,
    private val scope: CoroutineScope,
    private val pendingDelete: MutableState<Video?>,
    private val library: VideoLibrary
)  : () -> Unit {
  override fun invoke() {
    pendingDelete.value = null
    scope.launch {
      library.remove(video.id)
    }
  }
}
