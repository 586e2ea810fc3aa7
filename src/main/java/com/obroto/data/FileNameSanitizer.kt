package com.obroto.data

/** Mantém só letras, dígitos, `_` e `-`; se nada restar, usa `video_<tempo atual>`. */
fun sanitizeFileNameComponent(id: String): String =
    id.filter { it.isLetterOrDigit() || it == '_' || it == '-' }
        .ifBlank { "video_${System.currentTimeMillis()}" }
