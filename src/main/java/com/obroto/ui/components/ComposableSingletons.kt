/*
 * Keeps one shared composable lambda for a cancel button label, reused by every caller.
 */
package com.obroto.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletons {
    /**
     * The RowScope receiver lets this fill a Material button's content slot and shows grey
     * Cancelar text.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancelar", color = Color(0xFF78909C))
    }
}
