/*
 * No-op tap callback; the offset argument is never read or used.
 */
package com.obroto.ui.components

import androidx.compose.ui.geometry.Offset

internal object BabyLockOverlayIgnoredOffset3 : (Offset) -> Unit {
    override fun invoke(offset: Offset) {}
}
