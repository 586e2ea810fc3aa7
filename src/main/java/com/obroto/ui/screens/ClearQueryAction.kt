/*
 * Callable that clears the query by passing an empty string to onQueryChange.
 */
package com.obroto.ui.screens

internal class ClearQueryAction(
    private val onQueryChange: (String) -> Unit
) : () -> Unit {

    override fun invoke() {
        onQueryChange("")
    }
}
