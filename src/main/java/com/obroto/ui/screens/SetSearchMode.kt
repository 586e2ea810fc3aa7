/*
 * Callable that sets the shared add mode to SEARCH.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class SetSearchMode(private val mode: MutableState<AddMode>) : () -> Unit {
    override fun invoke() {
        mode.value = AddMode.SEARCH
    }
}
