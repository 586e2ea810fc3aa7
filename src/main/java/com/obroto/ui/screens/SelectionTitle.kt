package com.obroto.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

/**
 * Title: the selection count while selecting, otherwise the app name that opens app info.
 */
internal class SelectionTitle(
	private val onOpenAppInfo: () -> Unit,
	private val selectionMode: MutableState<Boolean>,
	private val selectedIds: MutableState<Set<String>>
) : (Composer, Int) -> Unit {
	override fun invoke(
		composer: Composer,
		changed: Int
	) {
		sourceInformation(composer, "C:LibraryScreen.kt#ga6c1k")
		// Skip when nothing changed and the composer allows skipping
		if (changed and 0xb != 0x2 || !composer.skipping) {
			if (isTraceInProgress()) {
				traceEventStart(
					-1458433021, changed, -1,
					"com.obroto.ui.screens.LibraryScreen.<anonymous>.<anonymous> (LibraryScreen.kt:109)"
				)
			}
			// Each branch sits in its own replace group, so switching modes replaces the other
			// branch's content instead of reusing it.
			if (selectionMode.value) {
				composer.startReplaceGroup(-1275694959)
				sourceInformation(composer, "110@4768L138")
				// Plural suffix for every count except one, e.g. 0 → "0 selecionados", 1 → "1
				// selecionado", 3 → "3 selecionados".
				Text(
					"${selectedIds.value.size} selecionado" +
							(if (selectedIds.value.size != 1) "s" else ""), null,
					Color.Unspecified, TextUnit.Unspecified, null, FontWeight.Bold, null,
					TextUnit.Unspecified, null, null, TextUnit.Unspecified, TextOverflow.Clip, false,
					0, 0, null, null, composer, 0x30000, 0, 0x1ffde
				)
				composer.endReplaceGroup()
			} else {
				composer.startReplaceGroup(-1275694767)
				sourceInformation(composer, "113@4960L219")
				// Only this branch is clickable; in selection mode the title never opens app info.
				Text(
					"\ud83d\udc76 Laura Player",
					Modifier.clickable(onClick = onOpenAppInfo), Color.Unspecified, TextUnit.Unspecified,
					null, FontWeight.Bold, null, TextUnit.Unspecified, null, null, TextUnit.Unspecified,
					TextOverflow.Clip, false, 0, 0, null, null, composer, 0x30006, 0, 0x1ffdc
				)
				composer.endReplaceGroup()
			}
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		} else {
			composer.skipToGroupEnd()
		}
	}
}
