/*
 * A content-type function that returns null for every video, whatever it holds.
 */
package com.obroto.ui.screens

import com.obroto.data.Video

object VideoItemsNullType : (Video) -> Nothing? {
	override fun invoke(video: Video): Nothing? {
		return null
	}
}
