package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

/** Atualiza a busca textual a cada tecla digitada. */
internal class SearchQueryChanged(
    private val query: MutableState<String>
) : (String) -> Unit {
    /**
     * Stores the raw text untrimmed, so the field shows every keystroke exactly.
     */
    override fun invoke(it: String) {
        query.value = it
    }
}
