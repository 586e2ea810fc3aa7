/*
 * Confirms a pending playlist deletion. It clears the shared pending-delete state first, so the UI
 * stops treating the playlist as pending, then deletes it by id in a coroutine.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.Playlist
import com.obroto.data.PlaylistLibrary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeletePlaylistAction(
    private val playlist: Playlist,
    private val scope: CoroutineScope,
    private val pendingDelete: MutableState<Playlist?>,
    private val playlistLibrary: PlaylistLibrary,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = null
        scope.launch { playlistLibrary.delete(playlist.id) }
    }
}
