package com.obroto.data

import kotlinx.serialization.Serializable

/** Um vídeo guardado no dispositivo: o ficheiro, a capa local e a origem. */
@Serializable
data class Video(
    val id: String,
    val title: String,
    val thumbnailUrl: String,
    val localThumbnailPath: String?,
    val durationSeconds: Long,
    val videoPath: String,
    val sourceUrl: String,
    val savedAt: Long,
)
