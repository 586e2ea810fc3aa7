package com.obroto.ui.screens

import androidx.compose.runtime.MutableState
import com.obroto.data.AgeBand

/** Define a faixa etária selecionada (índice 0 = todas, null). */
internal class BandSelected(
    private val band: MutableState<AgeBand?>
) : (Int) -> Unit {
    /**
     * Index 2 maps to AgeBand.entries[1]. An index above entries.size throws.
     */
    override fun invoke(i: Int) {
        band.value = if (i == 0) null else AgeBand.entries[i - 1]
    }
}
