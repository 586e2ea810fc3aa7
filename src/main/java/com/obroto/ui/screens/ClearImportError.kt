/*
 * Callable that clears the import error by setting its state to null.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearImportError(
    private val importError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        importError.value = null
    }
}
