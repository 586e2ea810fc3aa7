/*
 * Hands the open activity from the detail state to the pending-delete state, setting pendingDelete
 * first and then clearing detail so the detail closes.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.Activity

/** Do detalhe, encaminha a exclusão para a confirmação. */
internal class RequestDelete(
    private val aberta: Activity,
    private val pendingDelete: MutableState<Activity?>,
    private val detail: MutableState<Activity?>
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = aberta
        detail.value = null
    }
}
