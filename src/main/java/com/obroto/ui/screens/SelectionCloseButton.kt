package com.obroto.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Close button that appears only in selection mode; tapping it leaves selection.
 */
internal class SelectionCloseButton(
	private val selectionMode: MutableState<Boolean>,
	private val selectedIds: MutableState<Set<String>>
) : (Composer, Int) -> Unit {
	override fun invoke(
		composer: Composer,
		changed: Int
	) {
		sourceInformation(composer, "C122@5342L19,122@5321L164:LibraryScreen.kt#ga6c1k")
		// Skip when nothing changed and the composer allows skipping
		if (changed and 0xb != 0x2 || !composer.skipping) {
			if (isTraceInProgress()) {
				traceEventStart(
					-2069702079, changed, -1,
					"com.obroto.ui.screens.LibraryScreen.<anonymous>.<anonymous> (LibraryScreen.kt:121)"
				)
			}
			if (selectionMode.value) {
				composer.startReplaceGroup(-1275694385)
				sourceInformation(composer, "CC(remember):LibraryScreen.kt#9igjgp")
				// The exit action is created once and kept in the composition, so recompositions
				// pass IconButton the same callback instance.
				val remembered = composer.rememberedValue()
				val onClose = if (remembered === Composer.Empty) {
					val action = ExitSelectionAction(selectionMode, selectedIds)
					composer.updateRememberedValue(action)
					action
				} else remembered
				composer.endReplaceGroup()
				// The cast holds because this group only ever stores an ExitSelectionAction in the
				// slot.
				@Suppress("UNCHECKED_CAST")
				IconButton(onClose as () -> Unit, null, false, null, null, lambda_1, composer, 0x30006, 0x1e)
			}
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		} else {
			composer.skipToGroupEnd()
		}
	}
}
