/*
 * Copies each change of the playlist name text into shared state, replacing the whole previous
 * value.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class NewPlaylistNameChanged(
	private val newPlaylistName: MutableState<String>
) : (String) -> Unit {
	override fun invoke(name: String) {
		newPlaylistName.value = name
	}
}
