package com.obroto.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Botão "limpar" (X) que aparece no campo de busca da tela de Atividades. */
internal class ClearQueryButton(private val query: MutableState<String>) {
    @Composable
    operator fun invoke() {
        // Clearing empties the query, which also hides this button.
        if (query.value.isNotEmpty()) {
            // Remembered so recompositions reuse one callback instance.
            val onClear = remember { ClearQuery(query) }
            IconButton(onClick = onClear) { Text("✕") }
        }
    }
}
