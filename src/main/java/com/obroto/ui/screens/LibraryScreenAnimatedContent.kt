/*
 * Composable content that draws the library's action row on a full-width raised surface. The
 * screen's video list, selection and dialog state are passed through unchanged.
 */
package com.obroto.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obroto.data.Video
import com.obroto.ui.theme.AppColors

internal class LibraryScreenAnimatedContent(
    private val videos: State<List<Video>>,
    private val onPlayVideos: (List<String>) -> Unit,
    private val selectedIds: MutableState<Set<String>>,
    private val showPlaylistChooserDialog: MutableState<Boolean>,
    private val selectionMode: MutableState<Boolean>
) {
  /**
   * The AnimatedVisibilityScope argument is not read by the body.
   */
  @Composable
  operator fun invoke(
    it: AnimatedVisibilityScope,
  ) {
    // A new LibraryActionRow is built on each recomposition and invoked at once. It gets the same
    // MutableState instances, so any write it makes is seen by every other holder.
    Surface(
      modifier = Modifier.fillMaxWidth(),
      color = AppColors.surface,
      shadowElevation = 8.dp,
      content = {
        LibraryActionRow(
          videos = videos,
          onPlayVideos = onPlayVideos,
          selectedIds = selectedIds,
          showPlaylistChooserDialog = showPlaylistChooserDialog,
          selectionMode = selectionMode,
        )()
      },
    )
  }
}
