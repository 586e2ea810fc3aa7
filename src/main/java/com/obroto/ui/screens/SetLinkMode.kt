/*
 * Callable that sets the shared add mode to LINK.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class SetLinkMode(private val mode: MutableState<AddMode>) : () -> Unit {
    override fun invoke() {
        mode.value = AddMode.LINK
    }
}
