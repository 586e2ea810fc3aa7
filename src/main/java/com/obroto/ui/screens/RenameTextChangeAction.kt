/*
 * Copies each rename-field edit into the shared text that the rename action later trims.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

internal class RenameTextChangeAction(
    private val renameText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        renameText.value = text
    }
}
