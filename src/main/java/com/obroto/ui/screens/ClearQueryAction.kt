package com.obroto.ui.screens

internal class ClearQueryAction(
    private val onQueryChange: Function1<String, Unit>
) : Function0<Unit> {

    /**
     * The query is not held here; clearing goes through the caller's change callback.
     */
    override fun invoke() {
        onQueryChange("")
    }
}
