/*
 * Draws a full-width row of two equal-width buttons that act on the current video selection. Both
 * buttons read selectedIds when composed, so they are disabled while nothing is selected. The
 * outlined button only sets showPlaylistChooserDialog to true. The filled button collects the
 * selected ids, calls exitSelection with selectionMode and selectedIds, then passes the ids to
 * onPlayVideos. All state is the caller's MutableState, shared by reference, so writes here
 * recompose whatever else reads it.
 */
package com.obroto.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obroto.data.Video
import com.obroto.ui.theme.AppColors

internal class LibraryActionRow(
    private val videos: State<List<Video>>,
    private val onPlayVideos: (List<String>) -> Unit,
    private val selectedIds: MutableState<Set<String>>,
    private val showPlaylistChooserDialog: MutableState<Boolean>,
    private val selectionMode: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val enabledAdd = selectedIds.value.isNotEmpty()
            OutlinedButton(
                onClick = remember { { showPlaylistChooserDialog.value = true } },
                modifier = Modifier.weight(1f),
                enabled = enabledAdd,
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = AppColors.accent,
                ),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp),
                content = LibraryScreenSingletons.addToPlaylistLabel,
            )
            val enabledPlay = selectedIds.value.isNotEmpty()
            // The lambda reads selectedIds.value when clicked rather than when built, so only
            // videos and onPlayVideos need to be remember keys.
            Button(
                onClick = remember(videos, onPlayVideos) {
                    {
                        // Filtering videos instead of mapping selectedIds keeps library order and
                        // drops ids not in the list: videos [a, b, c] with selection {c, a, x}
                        // gives [a, c].
                        val ids = videos.value
                            .filter { it.id in selectedIds.value }
                            .map { it.id }
                        // The ids are copied into the ids list before exitSelection runs, so any
                        // change it makes to selectedIds cannot alter what onPlayVideos receives.
                        exitSelection(selectionMode, selectedIds)
                        onPlayVideos(ids)
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = enabledPlay,
                colors = ButtonDefaults.buttonColors(
                    containerColor = AppColors.accent,
                    contentColor = AppColors.onAccent,
                ),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 10.dp),
                content = LibraryScreenSingletons.playLabel,
            )
        }
    }
}
