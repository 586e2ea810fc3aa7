/*
 * Stores the chosen sort option and collapses the sort menu in one call, so picking an option also
 * closes the menu.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class SortOptionSelected(
	private val sortOption: MutableState<VideoSortOption>,
	private val sortMenuExpanded: MutableState<Boolean>
) : (VideoSortOption) -> Unit {
	override fun invoke(option: VideoSortOption) {
		sortOption.value = option
		sortMenuExpanded.value = false
	}
}
