/*
 * Converts nullable 0–100 progress into a clamped 0–1 fraction, and a null state gives zero.
 */
package com.obroto.ui.screens

import kotlin.ranges.coerceIn

internal class SearchProgressFraction(
    private val state: DownloadUiState?,
) : () -> Float {
    override fun invoke(): Float = ((state?.progress ?: 0f) / 100f).coerceIn(0f, 1f)
}
