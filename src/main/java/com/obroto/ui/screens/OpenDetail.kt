/*
 * Stores its captured activity in the shared detail state; ActivityItemContent builds one per card
 * as that card's tap action.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.Activity

/** Abre o detalhe da atividade. */
internal class OpenDetail(
    private val activity: Activity,
    private val detail: MutableState<Activity?>
) : () -> Unit {
    override fun invoke() {
        detail.value = activity
    }
}
