package com.obroto.data

import java.io.File
import java.net.URL

/** Guarda a capa do vídeo ao lado dele. */
object ThumbnailCache {
    /** Devolve o caminho do ficheiro guardado; URL em branco ou falha dão null. */
    fun download(url: String, videoId: String, dir: File): String? {
        if (url.isBlank()) return null
        val file = File(dir, "${sanitizeFileNameComponent(videoId)}_thumb.jpg")
        return runCatching {
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            file.absolutePath
        }.getOrElse {
            file.delete()
            null
        }
    }
}
