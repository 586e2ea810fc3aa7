/*
 * Applies one keypad press to the PIN text held in shared state.
 */
package com.obroto.ui.components

import androidx.compose.runtime.MutableState

internal class PinKeyPress(private val key: String, private val entered: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // Empty keys do nothing and ⌫ drops the last character. Other keys append only below three
        // characters, so "12" becomes "123" and later keys are ignored.
        when {
            key.isEmpty() -> {}
            key == "⌫" -> entered.value = entered.value.dropLast(1)
            entered.value.length < 3 -> entered.value += key
        }
    }
}
