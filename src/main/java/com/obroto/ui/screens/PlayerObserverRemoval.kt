/*
 * Disposable effect result that removes a PlayerLifecycleObserver from the owner's lifecycle on
 * dispose, so lifecycle changes stop driving the player.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

private class PlayerObserverRemoval(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: PlayerLifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
