/*
 * Undoes full-screen playback settings when a Compose disposable effect ends. Dispose restores the
 * saved orientation, clears keep-screen-on, shows the system bars and leaves lock task mode, and
 * each step tolerates a null activity or controller.
 */
package com.obroto.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

private class OrientationRestoreEffect(
    private val activity: Activity?,
    private val origOrientation: Int?,
    private val insetsController: WindowInsetsControllerCompat?,
    private val scope: DisposableEffectScope,
) : DisposableEffectResult {
    override fun dispose() {
        // A null saved orientation falls back to unspecified, so the system picks the orientation.
        activity?.requestedOrientation = origOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        insetsController?.show(WindowInsetsCompat.Type.systemBars())
        // Failures while leaving lock task mode are ignored.
        runCatching { activity?.stopLockTask() }
    }
}
