/*
 * Handles a tap on a video. In selection mode it toggles the video's id in the selected set.
 * Otherwise it plays a list holding just that one id.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.Video

internal class VideoClickAction(
	private val selected: Boolean,
	private val video: Video,
	private val onPlayVideos: (List<String>) -> Unit,
	private val selectionMode: MutableState<Boolean>,
	private val selectedIds: MutableState<Set<String>>
) : () -> Unit {
	override fun invoke() {
		if (selectionMode.value) {
			// selected is fixed when this action is built, so it must match the current set for
			// the toggle to go the right way.
			val next: Set<String> = if (selected) {
				selectedIds.value - video.id
			} else {
				selectedIds.value + video.id
			}
			// If the last id is removed, the code calls exitSelection rather than storing an empty
			// set.
			if (next.isEmpty()) {
				exitSelection(selectionMode, selectedIds)
			} else {
				selectedIds.value = next
			}
		} else {
			onPlayVideos(listOf(video.id))
		}
	}
}
