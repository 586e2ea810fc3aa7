/*
 * Shows a full-screen parrot game that listens through the microphone. A pulsing circle follows
 * the live input level, and the icon switches to a parrot while captured speech is played back.
 * The RECORD_AUDIO grant drives the flow: a ParrotMic is created and started only once permission
 * is held, and it is stopped and cleared when that state changes or the screen leaves. The mic's
 * level and repeating callbacks write Compose state, so the UI recomposes from them. The pitch
 * buttons update both the remembered pitch and the live mic.
 */
package com.obroto.ui.screens

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.WindowManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.obroto.audio.ParrotMic
import com.obroto.ui.components.BabyLockOverlay
import com.obroto.ui.components.ImmersiveModeEffect
import com.obroto.ui.components.rememberHapticTick
import androidx.compose.ui.Modifier
import androidx.compose.runtime.Composable

/** "Papagaio": repete — eco captado pelo microfone, com opções de
 *  tom (agudo 🐭 / meio 🙂 / grave 🐻). */
@Composable
fun MicrophoneScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val activity = ctx as? Activity
    var locked by remember { mutableStateOf(true) }
    var level by remember { mutableFloatStateOf(0f) }
    // The chosen pitch is kept here as well as in the mic, so a ParrotMic created later (after a
    // permission change) starts with the last selection.
    var pitch by remember { mutableFloatStateOf(1f) }
    var mic by remember { mutableStateOf<ParrotMic?>(null) }
    var repeating by remember { mutableStateOf(false) }
    val tick = rememberHapticTick()

    // Seeded from the current permission check, so a returning user with permission already
    // granted is not prompted again.
    var granted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED
        )
    }
    val requestPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted = it }

    // The Unit key asks once per entry into the screen; a denial leaves granted false, and the
    // text below then reports the missing permission.
    LaunchedEffect(Unit) {
        if (!granted) requestPermission.launch(Manifest.permission.RECORD_AUDIO)
    }
    ImmersiveModeEffect(LocalView.current)
    // Manter o ecrã aceso enquanto este ecrã está aberto.
    DisposableEffect(Unit) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
    // Keyed on granted: when it flips, the previous onDispose runs first, stopping any old mic
    // before a new one is built. The local m is captured so dispose always stops the instance this
    // effect created.
    DisposableEffect(granted) {
        val m = if (granted) {
            ParrotMic(ctx, onLevel = { level = it }, onRepeat = { repeating = it })
                .also { it.setPitch(pitch); it.start() }
        } else null
        mic = m
        onDispose { m?.stop(); mic = null }
    }
    // Example: a level of 0.2 gives 1 + 0.3 = 1.3. A level of 0.5 gives 0.75, which is capped to
    // 0.6, so the scale never exceeds 1.6.
    val scale by animateFloatAsState(1f + (level * 1.5f).coerceAtMost(0.6f), label = "pulse")

    Box(Modifier.fillMaxSize().background(Color(0xFF2A1040)), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                Modifier.size(220.dp).scale(scale)
                    .background(Color(0xFFE040FB).copy(alpha = 0.25f + level), CircleShape),
                contentAlignment = Alignment.Center
            ) { Text(if (repeating) "🦜" else "🎤", fontSize = 110.sp) }
            Spacer(Modifier.height(32.dp))
            Text(
                when {
                    !granted -> "Falta autorizar o microfone"
                    repeating -> "Olha o que disseste! 🎶"
                    else -> "Fala, Nina! 👂"
                },
                color = Color.White, fontSize = 26.sp, textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(32.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                // Exact float equality works because pitch is only ever 1f initially or one of
                // these literals, so 🙂 starts selected.
                listOf("🐭" to 1.6f, "🙂" to 1.0f, "🐻" to 0.7f).forEach { (s, v) ->
                    val sel = pitch == v
                    Box(
                        Modifier.size(if (sel) 96.dp else 80.dp)
                            .background(if (sel) Color(0xFFE040FB) else Color.White.copy(.15f), CircleShape)
                            .clickable { tick(); pitch = v; mic?.setPitch(v) },
                        contentAlignment = Alignment.Center
                    ) { Text(s, fontSize = 44.sp) }
                }
            }
        }
        // locked starts true and the overlay gets both the value and a setter for it, plus the
        // back callback.
        BabyLockOverlay(locked, { locked = it }, onBack, false)
    }
}
