/*
 * Tap callback that takes the tap position and does nothing with it.
 */
package com.obroto.ui.components

import androidx.compose.ui.geometry.Offset

internal object BabyLockOverlayIgnoredOffset1 : (Offset) -> Unit {
    override fun invoke(offset: Offset) {}
}
