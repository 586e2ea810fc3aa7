/*
 * Marks one video as pending deletion by writing it into shared nullable state. Any video pending
 * before is replaced.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.Video

internal class DeleteRequestAction(
	private val video: Video,
	private val pendingDelete: MutableState<Video?>
) : () -> Unit {
	override fun invoke() {
		pendingDelete.value = video
	}
}
