/*
 * Serializable record of a named, ordered list of video ids with its creation time.
 */
package com.obroto.data

import kotlinx.serialization.Serializable

@Serializable
data class Playlist(
    val id: String,
    val name: String,
    val videoIds: List<String>,
    val createdAtMillis: Long,
)
