/*
 * Disposable effect result that releases the given ExoPlayer when the effect is disposed, freeing
 * its resources.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

private class ExoPlayerReleaseEffect(private val exoPlayer: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
