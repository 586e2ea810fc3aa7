/*
 * Returns the index unchanged, so each index serves as its own key.
 */
package com.obroto.ui.screens

internal object IndexKey : (Int) -> Int {
    override fun invoke(index: Int): Int = index
}
