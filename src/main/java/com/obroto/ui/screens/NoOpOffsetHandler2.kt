/*
 * Offset callback whose invoke ignores its argument and has no effect.
 */
package com.obroto.ui.screens

import androidx.compose.ui.geometry.Offset

private object NoOpOffsetHandler2 : (Offset) -> Unit {
    override fun invoke(offset: Offset) {}
}
