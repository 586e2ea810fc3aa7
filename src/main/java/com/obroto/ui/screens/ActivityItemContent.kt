package com.obroto.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obroto.data.Activity

/** Conteúdo do item: o card da atividade na posição pedida, que abre o detalhe ao toque. */
internal class ActivityItemContent(
    private val items: List<Activity>,
    private val detail: MutableState<Activity?>
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        // The index comes from items(items.size, ...), so it stays in range.
        val a = items[i]
        // Each card gets its own OpenDetail bound to its activity.
        ActivityCard(a, OpenDetail(a, detail))
    }
}
