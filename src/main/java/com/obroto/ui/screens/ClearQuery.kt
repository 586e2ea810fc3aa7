package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

/** Limpa a busca textual — acionado pelo toque no [ClearQueryButton]. */
internal class ClearQuery(
    private val query: MutableState<String>
) : () -> Unit {
    /**
     * An empty string hides ClearQueryButton, which shows only for non-empty queries.
     */
    override fun invoke() {
        query.value = ""
    }
}
