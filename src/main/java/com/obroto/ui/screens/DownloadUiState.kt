/*
 * Immutable download state whose defaults describe an idle download with no error.
 */
package com.obroto.ui.screens

internal data class DownloadUiState(
    val downloading: Boolean = false,
    val progress: Float = 0f,
    val line: String = "",
    val done: Boolean = false,
    val error: String? = null,
)
