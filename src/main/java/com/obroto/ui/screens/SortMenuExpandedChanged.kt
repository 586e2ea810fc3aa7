/*
 * Writes the sort menu's reported expanded or collapsed state into shared state.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class SortMenuExpandedChanged(
	private val sortMenuExpanded: MutableState<Boolean>
) : (Boolean) -> Unit {
	override fun invoke(expanded: Boolean) {
		sortMenuExpanded.value = expanded
	}
}
