/*
 * Maps the download state's 0–100 progress to a 0–1 fraction, clamped.
 */
package com.obroto.ui.screens

import kotlin.ranges.coerceIn

internal class LinkProgressFraction(
    private val state: DownloadUiState,
) : () -> Float {
    override fun invoke(): Float = (state.progress / 100f).coerceIn(0f, 1f)
}
