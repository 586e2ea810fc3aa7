package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

/** Define o recurso selecionado (índice 0 = todos, null). */
internal class ResourceSelected(
    private val recursos: List<String>,
    private val resource: MutableState<String?>
) : (Int) -> Unit {
    /**
     * Index 1 picks recursos[0]. An index above recursos.size throws.
     */
    override fun invoke(i: Int) {
        resource.value = if (i == 0) null else recursos[i - 1]
    }
}
