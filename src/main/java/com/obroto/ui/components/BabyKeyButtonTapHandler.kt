/*
 * Tap callback that calls onClick only for non-empty keys and ignores the tap position.
 */
package com.obroto.ui.components

import androidx.compose.ui.geometry.Offset

internal class BabyKeyButtonTapHandler(private val isEmpty: Boolean, private val onClick: () -> Unit) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (!isEmpty) onClick()
    }
}
