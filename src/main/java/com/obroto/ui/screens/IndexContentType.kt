/*
 * Maps each list index to itself, so every index gets its own value.
 */
package com.obroto.ui.screens

internal object IndexContentType : (Int) -> Int {
    override fun invoke(index: Int): Int = index
}
