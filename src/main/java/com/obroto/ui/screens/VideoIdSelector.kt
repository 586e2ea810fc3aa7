/*
 * Maps a video to its id string as a reusable function object.
 */
package com.obroto.ui.screens

import com.obroto.data.Video

internal object VideoIdSelector : (Video) -> String {
	override fun invoke(video: Video): String {
		return video.id
	}
}
