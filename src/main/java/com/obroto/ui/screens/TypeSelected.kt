package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.ActivityType

/** Define o tipo selecionado (índice 0 = todos, null). */
internal class TypeSelected(
    private val type: MutableState<ActivityType?>
) : (Int) -> Unit {
    /**
     * Offset by one for the "all" option: index 1 is the first ActivityType.
     */
    override fun invoke(i: Int) {
        type.value = if (i == 0) null else ActivityType.entries[i - 1]
    }
}
