/*
 * Fills a lazy list with one clickable row per playlist, so the selected videos can be added to an
 * existing playlist. The class is itself the LazyListScope content lambda, so it reads the
 * playlists state each time it is invoked. It shares the selection, dialog and library objects
 * with every row's click action. A tapped row passes those same objects, plus its own playlist, to
 * AddSelectedToPlaylistAction.
 */
package com.obroto.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obroto.data.Playlist
import com.obroto.data.PlaylistLibrary
import com.obroto.data.Video
import com.obroto.ui.theme.AppColors
import kotlinx.coroutines.CoroutineScope

internal class LibraryScreenLazyListContent(
    private val playlists: State<List<Playlist>>,
    private val scope: CoroutineScope,
    private val videos: State<List<Video>>,
    private val selectedIds: MutableState<Set<String>>,
    private val showPlaylistChooserDialog: MutableState<Boolean>,
    private val selectionMode: MutableState<Boolean>,
    private val playlistLibrary: PlaylistLibrary
) : (LazyListScope) -> Unit {

    override fun invoke(listScope: LazyListScope) {
        // Snapshot of the playlists taken once for the whole list
        val playlistList = playlists.value
        // Rows are keyed by playlist id, so Compose keeps each row's state attached to its
        // playlist when the list changes; ids must be unique, because lazy lists reject duplicate
        // keys.
        listScope.items(
            count = playlistList.size,
            key = { index -> playlistList[index].id }
        ) { index ->
            val playlist = playlistList[index]
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = AddSelectedToPlaylistAction(
                            scope,
                            videos,
                            selectedIds,
                            showPlaylistChooserDialog,
                            selectionMode,
                            playlistLibrary,
                            playlist
                        )
                    )
                    .padding(horizontal = 0.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.PlaylistPlay,
                    contentDescription = null,
                    modifier = Modifier.size(20.0.dp),
                    tint = AppColors.accent
                )
                Spacer(Modifier.width(12.0.dp))
                Column(
                    modifier = Modifier.weight(1.0f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = playlist.name,
                        color = AppColors.onSurface,
                        fontSize = 15.0.sp
                    )
                    // Appends the plural s unless the count is exactly one: 0 gives 0 vídeos, 1
                    // gives 1 vídeo, 3 gives 3 vídeos.
                    Text(
                        text = "${playlist.videoIds.size} vídeo" + if (playlist.videoIds.size != 1) "s" else "",
                        color = AppColors.onSurfaceMuted,
                        fontSize = 12.0.sp
                    )
                }
            }
        }
    }
}
