/*
 * Wraps exitSelection as a no-argument function object, so it can go wherever a plain () -> Unit
 * handler is expected.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class ExitSelectionAction(
	private val selectionMode: MutableState<Boolean>,
	private val selectedIds: MutableState<Set<String>>
) : () -> Unit {
	override fun invoke() {
		exitSelection(selectionMode, selectedIds)
	}
}
