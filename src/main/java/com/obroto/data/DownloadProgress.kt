/*
 * Snapshot of download progress; the defaults are zero percent, an empty line and no error.
 */
package com.obroto.data

data class DownloadProgress(
    val percent: Float = 0f,
    val line: String = "",
    val error: String? = null,
)
