/*
 * Tap callback that passes true to onLockedChange, whatever position was tapped.
 */
package com.obroto.ui.components

import androidx.compose.ui.geometry.Offset

internal class LockOnTap(private val onLockedChange: (Boolean) -> Unit) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onLockedChange(true)
    }
}
