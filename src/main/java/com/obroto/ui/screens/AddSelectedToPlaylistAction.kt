/*
 * Adds the selected videos to one playlist: it closes the chooser dialog, leaves selection mode,
 * then hands the ids to playlistLibrary.addVideos in a coroutine on scope.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obroto.data.Playlist
import com.obroto.data.PlaylistLibrary
import com.obroto.data.Video
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AddSelectedToPlaylistAction(
    private val scope: CoroutineScope,
    private val videos: State<List<Video>>,
    private val selectedIds: MutableState<Set<String>>,
    private val showPlaylistChooserDialog: MutableState<Boolean>,
    private val selectionMode: MutableState<Boolean>,
    private val playlistLibrary: PlaylistLibrary,
    private val playlist: Playlist
)  : () -> Unit {
  /**
   * With videos a, b, c and selection {c, a, x}, orderedIds is [a, c], and x is dropped because it
   * is not in the list.
   */
  override fun invoke() {
    // Selected video ids, kept in library order
    val orderedIds = videos.value.filter { video -> video.id in selectedIds.value }.map { video -> video.id }
    showPlaylistChooserDialog.value = false
    exitSelection(selectionMode, selectedIds)
    // The id list is fixed before this launch, so later changes to selectedIds do not affect it.
    scope.launch {
      playlistLibrary.addVideos(playlist.id, orderedIds)
    }
  }
}
