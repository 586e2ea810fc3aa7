/*
 * Draws a one-octave piano of eight white keys with five black keys laid over them, and plays each
 * key's frequency through a shared PianoSoundPlayer when it is touched. PianoScreen owns the
 * player, preloads every frequency on entry and releases the player on dispose. While shown, it
 * forces landscape and immersive mode. Key widths come from the available width divided by the
 * white-key count, and black keys are offset so each is centred on a white-key boundary. WhiteKey
 * and BlackKey track their own pressed state and call back on touch-down.
 */
package com.obroto.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.obroto.audio.PianoSoundPlayer
import com.obroto.ui.components.BabyLockOverlay
import com.obroto.ui.components.ImmersiveModeEffect
import com.obroto.ui.components.rememberHapticTick

/**
 * The note is the badge label, freq is in Hz, and color tints both the badge and the pressed key.
 */
private data class WhiteKeyDef(val note: String, val freq: Double, val color: Color)
/**
 * afterWhite is the 0-based white-key index whose right edge the black key is centred on.
 */
private data class BlackKeyDef(val afterWhite: Int, val freq: Double)

// One octave Dó..Dó. Black keys sit between specific white keys (0-idx).
private val WHITE_KEYS = listOf(
    WhiteKeyDef("Dó", 261.63, Color(0xFFE53935)),
    WhiteKeyDef("Ré", 293.66, Color(0xFFFB8C00)),
    WhiteKeyDef("Mi", 329.63, Color(0xFFFDD835)),
    WhiteKeyDef("Fá", 349.23, Color(0xFF43A047)),
    WhiteKeyDef("Sol", 392.00, Color(0xFF00ACC1)),
    WhiteKeyDef("Lá", 440.00, Color(0xFF1E88E5)),
    WhiteKeyDef("Si", 493.88, Color(0xFF8E24AA)),
    WhiteKeyDef("Dó", 523.25, Color(0xFFE53935)),
)

/**
 * No entry uses index 2 (Mi) or 6 (Si), which leaves the usual gaps, and every index stays below
 * the last white key.
 */
private val BLACK_KEYS = listOf(
    BlackKeyDef(0, 277.18),  // after Dó
    BlackKeyDef(1, 311.13),  // after Ré
    BlackKeyDef(3, 369.99),  // after Fá
    BlackKeyDef(4, 415.30),  // after Sol
    BlackKeyDef(5, 466.16),  // after Lá
)

@Composable
fun PianoScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val activity = context as? Activity
    val view = LocalView.current
    /**
     * Remembered so the same player survives recomposition, and the effect below releases it.
     */
    val player = remember { PianoSoundPlayer() }
    val haptic = rememberHapticTick()
    var locked by remember { mutableStateOf(false) }

    /**
     * Keyed on Unit, so all 13 frequencies are preloaded once when the screen enters composition.
     */
    LaunchedEffect(Unit) {
        player.preload(WHITE_KEYS.map { it.freq } + BLACK_KEYS.map { it.freq })
    }
    DisposableEffect(Unit) { onDispose { player.release() } }

    // Force landscape for the piano; the original orientation is restored on dispose.
    DisposableEffect(Unit) {
        // The current value is captured before overriding it, so dispose can restore it. When the
        // context is not an Activity, orientation is never touched.
        val original = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        onDispose {
            activity?.requestedOrientation = original ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
    ImmersiveModeEffect(view)

    Box(Modifier.fillMaxSize().background(Color(0xFF14141F))) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Example: a 800dp-wide area gives 100dp white keys and 62dp black keys, and the black
            // keys are 60% of the height.
            val keyWidth = maxWidth / WHITE_KEYS.size
            val blackWidth = keyWidth * 0.62f
            val blackHeight = maxHeight * 0.6f

            // White keys
            Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                WHITE_KEYS.forEach { def ->
                    WhiteKey(def, Modifier.width(keyWidth).fillMaxHeight()) {
                        haptic()
                        player.play(def.freq)
                    }
                }
            }
            // Black keys (positioned by offset)
            BLACK_KEYS.forEach { def ->
                val xOffset = keyWidth * (def.afterWhite + 1) - blackWidth / 2
                BlackKey(
                    modifier = Modifier
                        .offset(x = xOffset)
                        .width(blackWidth).height(blackHeight),
                ) {
                    haptic()
                    player.play(def.freq)
                }
            }
        }

        // Emitted last in the Box so it draws above the keys. The locked flag lives here and the
        // overlay gets a setter for it.
        BabyLockOverlay(locked, { locked = it }, onBack, false)
    }
}

@Composable
private fun WhiteKey(def: WhiteKeyDef, modifier: Modifier, onPress: () -> Unit) {
    // Local to each key, so several keys can show as pressed at once.
    var pressed by remember { mutableStateOf(false) }
    Box(
        modifier = modifier
            .padding(horizontal = 1.5.dp)
            .clip(RoundedCornerShape(bottomStart = 10.dp, bottomEnd = 10.dp))
            .background(if (pressed) def.color.copy(alpha = 0.3f) else Color.White)
            .pointerInput(Unit) {
                // The sound plays on touch-down rather than on release. tryAwaitRelease suspends
                // until the finger lifts or the gesture is cancelled, and only then is the
                // highlight cleared.
                detectTapGestures(
                    onPress = { pressed = true; onPress(); tryAwaitRelease(); pressed = false },
                )
            },
        contentAlignment = Alignment.BottomCenter,
    ) {
        // A round coloured badge near the bottom of the key shows the note name.
        Box(
            modifier = Modifier.padding(bottom = 24.dp).size(46.dp).clip(CircleShape)
                .background(def.color),
            contentAlignment = Alignment.Center,
        ) {
            Text(def.note, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
    }
}

@Composable
private fun BlackKey(modifier: Modifier, onPress: () -> Unit) {
    // This uses the same touch-down press handling as WhiteKey, but only toggles between two fixed
    // shades.
    var pressed by remember { mutableStateOf(false) }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(bottomStart = 6.dp, bottomEnd = 6.dp))
            .background(if (pressed) Color(0xFF444457) else Color(0xFF1B1B26))
            .pointerInput(Unit) {
                detectTapGestures(
                    onPress = { pressed = true; onPress(); tryAwaitRelease(); pressed = false },
                )
            },
    )
}
