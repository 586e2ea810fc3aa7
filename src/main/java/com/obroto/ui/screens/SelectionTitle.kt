/*
 * Shows the bold top-bar title. In selection mode it shows how many items are selected; otherwise
 * it shows the app name, and tapping it calls onOpenAppInfo.
 */
package com.obroto.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

internal class SelectionTitle(
	private val onOpenAppInfo: () -> Unit,
	private val selectionMode: MutableState<Boolean>,
	private val selectedIds: MutableState<Set<String>>
) {
	@Composable
	operator fun invoke() {
		if (selectionMode.value) {
			// Adds "s" for any count but 1. A count of 1 gives "1 selecionado", and counts of 0 or
			// 3 give "0 selecionados" or "3 selecionados".
			Text(
				"${selectedIds.value.size} selecionado" +
						(if (selectedIds.value.size != 1) "s" else ""),
				fontWeight = FontWeight.Bold,
			)
		} else {
			Text(
				"\ud83d\udc76 Laura Player",
				Modifier.clickable(onClick = onOpenAppInfo),
				fontWeight = FontWeight.Bold,
			)
		}
	}
}
