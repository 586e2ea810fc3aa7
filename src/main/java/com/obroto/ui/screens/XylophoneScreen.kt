/*
 * Draws a full-screen landscape xylophone of eight colored bars, and each tap gives a haptic tick
 * and plays that bar's frequency through a sound player. The player is preloaded with every bar's
 * frequency when the screen enters composition and is released when it leaves. While shown, the
 * screen forces landscape orientation and puts the saved orientation request back on disposal. The
 * lock flag lives here and goes, with its setter and onBack, to the overlay drawn on top of the
 * bars.
 */
package com.obroto.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obroto.audio.XylophoneSoundPlayer
import com.obroto.ui.components.BabyLockOverlay
import com.obroto.ui.components.ImmersiveModeEffect
import com.obroto.ui.components.rememberHapticTick

/**
 * The freq value is passed both to the preload list and to each play call, so it is the key for
 * the sound a bar makes.
 */
private data class BarDef(val note: String, val freq: Double, val color: Color)

/**
 * List order matters: a bar's index sets its height, and the first and last entries share the name
 * "Dó", so note text does not tell bars apart.
 */
private val BARS = listOf(
    BarDef("Dó", 261.63, Color(0xFFE53935)),
    BarDef("Ré", 293.66, Color(0xFFFB8C00)),
    BarDef("Mi", 329.63, Color(0xFFFDD835)),
    BarDef("Fá", 349.23, Color(0xFF43A047)),
    BarDef("Sol", 392.00, Color(0xFF00ACC1)),
    BarDef("Lá", 440.00, Color(0xFF1E88E5)),
    BarDef("Si", 493.88, Color(0xFF3949AB)),
    BarDef("Dó", 523.25, Color(0xFF8E24AA)),
)

/**
 * Xylophone screen in landscape: one bar per note, with the bars getting
 * shorter towards the higher notes. Each bar takes an equal share of the width.
 */
@Composable
fun XylophoneScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    /**
     * If the context is not an Activity, this is null and the orientation steps below do nothing.
     */
    val activity = context as? Activity
    val view = LocalView.current
    /**
     * The remember call keeps one player across recompositions, and the disposal effect below
     * releases that same instance.
     */
    val player = remember { XylophoneSoundPlayer() }
    val haptic = rememberHapticTick()

    LaunchedEffect(Unit) { player.preload(BARS.map { it.freq }) }
    DisposableEffect(Unit) { onDispose { player.release() } }

    DisposableEffect(Unit) {
        // Save the current request before forcing landscape so that onDispose can put it back.
        val orig = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        onDispose { activity?.requestedOrientation = orig ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
    }
    ImmersiveModeEffect(view)

    var locked by remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF2B1B10))) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Height falls in a straight line from the first bar to the last: i=0 gives 1.0, i=1
            // gives 1 - (1/7)*0.38 ≈ 0.946, and i=7 gives 0.62. This needs at least two bars, or
            // the divisor is zero.
            BARS.forEachIndexed { i, bar ->
                val heightFraction = 1f - (i.toFloat() / (BARS.size - 1)) * 0.38f
                // Every bar gets weight 1, so all bars have the same width after the 8dp gaps.
                Bar(bar, heightFraction = heightFraction, modifier = Modifier.weight(1f)) {
                    haptic()
                    player.play(bar.freq)
                }
            }
        }
        // Being declared after the Row, the overlay is drawn on top of the bars.
        BabyLockOverlay(
            locked,
            { locked = it },
            onBack,
            false,
        )
    }
}

@Composable
private fun RowScope.Bar(
    bar: BarDef,
    heightFraction: Float,
    modifier: Modifier,
    onPress: () -> Unit,
) {
    // Each bar keeps its own pressed flag, which dims its color while a finger is down.
    var pressed by remember { mutableStateOf(false) }
    Box(
        modifier = modifier.fillMaxHeight(),
        contentAlignment = Alignment.Center,
    ) {
        // Inside the full-height cell, this box fills only heightFraction and is centered, so
        // shorter bars lose length equally at top and bottom.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(heightFraction)
                .clip(RoundedCornerShape(14.dp))
                .background(if (pressed) bar.color.copy(alpha = 0.55f) else bar.color)
                .pointerInput(Unit) {
                    // The sound plays at touch-down, not on release. tryAwaitRelease suspends
                    // until the finger lifts or the gesture is cancelled, and then the color is
                    // restored.
                    detectTapGestures(onPress = {
                        pressed = true
                        onPress()
                        tryAwaitRelease()
                        pressed = false
                    })
                },
            contentAlignment = Alignment.BottomCenter,
        ) {
            // Note badge
            Box(
                modifier = Modifier
                    .padding(bottom = 18.dp)
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.85f)),
                contentAlignment = Alignment.Center,
            ) {
                // With the bar's BottomCenter alignment, the badge sits 18dp above the bar's
                // bottom edge.
                Text(
                    bar.note,
                    color = Color(0xFF2B1B10),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
