/*
 * Handles a long press on a video. Outside selection mode it starts selection with only that video
 * chosen. Inside selection mode it toggles the video the same way VideoClickAction does.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.Video

internal class VideoLongPressAction(
	private val video: Video,
	private val selected: Boolean,
	private val selectionMode: MutableState<Boolean>,
	private val selectedIds: MutableState<Set<String>>
) : () -> Unit {
	override fun invoke() {
		if (!selectionMode.value) {
			selectionMode.value = true
			// The selected set is replaced, not extended, so ids stored before selection mode
			// began are not carried over.
			selectedIds.value = setOf(video.id)
		} else {
			val next: Set<String> = if (selected) {
				selectedIds.value - video.id
			} else {
				selectedIds.value + video.id
			}
			// Unselecting the last video ends selection through exitSelection instead of keeping
			// an empty set.
			if (next.isEmpty()) {
				exitSelection(selectionMode, selectedIds)
			} else {
				selectedIds.value = next
			}
		}
	}
}
