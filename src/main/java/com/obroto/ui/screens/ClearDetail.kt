/*
 * Closes the activity detail by setting the shared detail state back to null.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.Activity

/** Fecha o detalhe da atividade. */
internal class ClearDetail(private val detail: MutableState<Activity?>) : () -> Unit {
    override fun invoke() {
        detail.value = null
    }
}
