/*
 * Builds the lazy column of visible activities: each index maps to a key from the activity id and
 * a null content type, and is rendered by one shared ActivityItemContent.
 */
package com.obroto.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.obroto.data.Activity

/** Monta a lista de cards das atividades visíveis. */
internal class ActivityList(
    private val visible: List<Activity>,
    private val detail: MutableState<Activity?>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val itemContent = ActivityItemContent(visible, detail)
        // Ids in visible must be distinct, since they become the lazy list's item keys.
        lazyColumn.items(visible.size, KeyAt(ActivityKey, visible), ContentTypeAt(NoContentType, visible)) { i ->
            with(itemContent) { invoke(i) }
        }
    }
}
