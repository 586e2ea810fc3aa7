package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class SearchQueryChanged(
	private val searchQuery: MutableState<String>
) : (String) -> Unit {
	/**
	 * Stores the query as typed, including empty or whitespace-only text.
	 */
	override fun invoke(query: String) {
		searchQuery.value = query
	}
}
