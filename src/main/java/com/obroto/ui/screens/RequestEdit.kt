package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.Activity

/** Do detalhe, encaminha para o formulário de edição. */
internal class RequestEdit(
    private val aberta: Activity,
    private val editing: MutableState<Activity?>,
    private val detail: MutableState<Activity?>
) : () -> Unit {
    /**
     * Hands this activity to the edit form and clears the detail in the same call.
     */
    override fun invoke() {
        editing.value = aberta
        detail.value = null
    }
}
