/*
 * Ties an ExoPlayer to a lifecycle, pausing playback when the owner pauses and resuming it when
 * the owner resumes.
 */
package com.obroto.ui.screens

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerLifecycleObserver(private val exoPlayer: ExoPlayer) : DefaultLifecycleObserver {
    override fun onPause(owner: LifecycleOwner) {
        exoPlayer.pause()
    }

    override fun onResume(owner: LifecycleOwner) {
        // The check means resume calls play only on a player that is not already playing.
        if (!exoPlayer.isPlaying) {
            exoPlayer.play()
        }
    }
}
