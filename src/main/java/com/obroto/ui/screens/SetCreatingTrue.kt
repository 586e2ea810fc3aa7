package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

/** Abre o formulário de criação de uma nova atividade. */
internal class SetCreatingTrue(
    private val creating: MutableState<Boolean>
) : () -> Unit {
    /**
     * Only ever sets true, so repeated taps keep the form open instead of toggling it.
     */
    override fun invoke() {
        creating.value = true
    }
}
