package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.ActivitySort

/** Troca a ordenação da lista visível. */
internal class SortChanged(private val sort: MutableState<ActivitySort>) : (ActivitySort) -> Unit {
    /**
     * Replaces the sort outright, so picking the current sort again changes nothing.
     */
    override fun invoke(it: ActivitySort) {
        sort.value = it
    }
}
