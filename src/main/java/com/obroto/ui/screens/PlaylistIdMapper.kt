/*
 * A function object that maps a playlist to its id string.
 */
package com.obroto.ui.screens

import com.obroto.data.Playlist

internal object PlaylistIdMapper : (Playlist) -> String {
  override fun invoke(it: Playlist): String = it.id
}
