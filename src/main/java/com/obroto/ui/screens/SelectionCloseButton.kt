/*
 * Draws a close icon button only while selection mode is on, and draws nothing otherwise. Pressing
 * the button runs ExitSelectionAction on the same two states.
 */
package com.obroto.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SelectionCloseButton(
	private val selectionMode: MutableState<Boolean>,
	private val selectedIds: MutableState<Set<String>>
) {
	@Composable
	operator fun invoke() {
		if (selectionMode.value) {
			// remember keeps one action across recompositions, so onClick stays stable. The action
			// holds the state objects, not their current values.
			val onClose = remember { ExitSelectionAction(selectionMode, selectedIds) }
			IconButton(onClick = onClose, content = LibraryScreenSingletons.closeSelectionIcon)
		}
	}
}
