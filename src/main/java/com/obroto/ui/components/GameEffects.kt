package com.obroto.ui.components

import android.app.Activity
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Esconde as barras do sistema enquanto o ecrã do jogo está aberto e repõe-nas à saída. */
@Composable
fun ImmersiveModeEffect(view: View) {
    DisposableEffect(view) {
        val window = (view.context as? Activity)?.window
        val controller = window?.let { WindowCompat.getInsetsController(it, view) }
        controller?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller?.hide(WindowInsetsCompat.Type.systemBars())
        onDispose { controller?.show(WindowInsetsCompat.Type.systemBars()) }
    }
}

/** Salto curto: cresce e volta a 1 com mola. */
suspend fun animateBounce(scale: Animatable<Float, AnimationVector1D>) {
    scale.animateTo(1.15f, tween(90))
    scale.animateTo(1f, spring(dampingRatio = Spring.DampingRatioMediumBouncy))
}

/** Abanão curto: roda para um lado e para o outro e volta a 0. */
suspend fun animateWobble(rotation: Animatable<Float, AnimationVector1D>) {
    for (angle in listOf(-8f, 8f, -4f, 0f)) rotation.animateTo(angle, tween(60))
}

/** Um toque háptico curto na view atual. */
@Composable
fun rememberHapticTick(): () -> Unit {
    val view = LocalView.current
    return remember(view) { { view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP) } }
}
