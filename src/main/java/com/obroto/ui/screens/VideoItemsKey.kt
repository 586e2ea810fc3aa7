/*
 * Turns a per-video key function into an index-based key lookup over the given list.
 */
package com.obroto.ui.screens

import com.obroto.data.Video

class VideoItemsKey(
	private val key: (Video) -> String,
	private val videos: List<Video>
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		return key(videos[index])
	}
}
