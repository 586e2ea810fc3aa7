/*
 * Swallows a tap: the position is received and discarded without any effect.
 */
package com.obroto.ui.components

import androidx.compose.ui.geometry.Offset

internal object BabyLockOverlayIgnoredOffset2 : (Offset) -> Unit {
    override fun invoke(offset: Offset) {}
}
