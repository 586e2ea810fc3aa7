/*
 * Turns a per-video content-type function into an index-based one by reading videos[index]. An
 * index outside the list throws.
 */
package com.obroto.ui.screens

import com.obroto.data.Video

class VideoItemsContentType(
	private val contentType: (Video) -> Nothing?,
	private val videos: List<Video>
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		return contentType(videos[index])
	}
}
