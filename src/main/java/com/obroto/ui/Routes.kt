/*
 * Holds the navigation route patterns and builds concrete routes by filling in their ids or id
 * placeholders.
 */
package com.obroto.ui

import android.net.Uri

object Routes {
    const val HOME = "home"
    const val PIANO = "piano"
    const val ANIMALS = "animals"
    const val XILOFONE = "xilofone"
    const val MICROFONE = "microfone"
    const val VOGAIS = "vogais"
    const val NUMBERS = "numbers"
    /** Player: parâmetro `ids` = lista de IDs separados por vírgula */
    const val PLAYER = "player?ids={ids}"
    fun player(videoId: String) = player(listOf(videoId))
    /**
     * Joins the ids with commas as given, so listOf("a", "b") gives player?ids=a,b.
     */
    fun player(videoIds: List<String>) = "player?ids=${videoIds.joinToString(",")}"
    /** Detalhe de uma playlist */
    const val PLAYLIST_DETAIL = "playlist/{id}"
    /**
     * URI-encoding keeps an id containing slashes within one path segment.
     */
    fun playlistDetail(playlistId: String) =
        "playlist/${Uri.encode(playlistId)}"
    const val APP_INFO = "app_info"
}
