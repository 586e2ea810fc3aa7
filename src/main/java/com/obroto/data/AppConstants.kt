package com.obroto.data

/**
 * These are const vals inlined at each use, so changes need a full rebuild.
 */
object AppConstants {
    /** PIN do baby-lock; trocar aqui se necessário */
    const val BABY_LOCK_PIN = "123"

    /**
     * Prioriza `best[height<=720]`; o fallback é `/best`.
     */
    const val DOWNLOAD_FORMAT = "best[height<=720]/best"

    /** Subpasta onde os vídeos baixados ficam. */
    const val VIDEOS_SUBDIR = "videos"
}
