/*
 * Shows the vowels as full-screen colored tiles. Tapping a tile gives a haptic tick, speaks that
 * vowel's sound and plays bounce and wobble animations. VowelsScreen creates one VowelSoundPlayer,
 * hands it to every VowelCard and releases it when the screen leaves composition. Orientation sets
 * the grid: five tiles per row in landscape and one in portrait, with weights splitting the space
 * evenly. A BabyLockOverlay sits in the same Box after the grid and owns the locked flag.
 */
package com.obroto.ui.screens

import android.content.res.Configuration
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obroto.audio.VowelSoundPlayer
import com.obroto.data.ALL_VOWELS
import com.obroto.data.Vowel
import com.obroto.ui.components.BabyLockOverlay
import com.obroto.ui.components.ImmersiveModeEffect
import com.obroto.ui.components.animateBounce
import com.obroto.ui.components.animateWobble
import com.obroto.ui.components.rememberHapticTick
import kotlinx.coroutines.launch

/** Dark brown used for vowel letter text on colored backgrounds. */
private val VowelTextColor = Color(0xFF2C1810)

@Composable
fun VowelsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val view = LocalView.current
    // remember keeps a single player across recompositions, so every tile shares this one
    // instance.
    val player = remember { VowelSoundPlayer(context) }
    // Only the overlay's onLockedChange callback changes this flag.
    var locked by remember { mutableStateOf(false) }

    // The Unit key makes this run once for the screen's lifetime, so the player is released
    // exactly when the screen leaves composition.
    DisposableEffect(Unit) { onDispose { player.release() } }
    ImmersiveModeEffect(view)

    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Row width is split only among that row's own tiles, so a short final chunk gets wider tiles.
    // For example, a last landscape row holding one vowel spans the full width.
    val columns = if (isLandscape) 5 else 1

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Group vowels into rows based on orientation — 5 per row in landscape, 1 per row in portrait
            val rows = ALL_VOWELS.chunked(columns)
            rows.forEach { row ->
                Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    row.forEach { vowel ->
                        Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                            VowelCard(vowel = vowel, player = player)
                        }
                    }
                }
            }
        }

        // It is drawn after the Column, so it layers above the tiles. The last argument is passed
        // positionally as false.
        BabyLockOverlay(
            locked = locked,
            onLockedChange = { locked = it },
            onBackWhenUnlocked = onBack,
            false
        )
    }
}

@Composable
private fun VowelCard(vowel: Vowel, player: VowelSoundPlayer) {
    val coroutineScope = rememberCoroutineScope()
    // The scale and rotation values are read inside the graphicsLayer block, so each animation
    // frame only updates the layer instead of recomposing the card.
    val scale = remember { Animatable(1f) }
    val rotation = remember { Animatable(0f) }
    val haptic = rememberHapticTick()
    // With indication set to null, this source gives no visual press feedback, so the bounce and
    // wobble are the only tap response.
    val interactionSource = remember { MutableInteractionSource() }

    Card(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                scaleX = scale.value
                scaleY = scale.value
                rotationZ = rotation.value
            }
            .clickable(
                indication = null,
                interactionSource = interactionSource
            ) {
                // The haptic tick and the speak call run at once on tap. Each animation gets its
                // own coroutine, so bounce and wobble run at the same time, and both stop when the
                // card leaves composition.
                haptic()
                player.speak(vowel.sound)
                coroutineScope.launch { animateBounce(scale) }
                coroutineScope.launch { animateWobble(rotation) }
            },
        shape = RectangleShape,
        colors = CardDefaults.cardColors(containerColor = vowel.bgColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = vowel.letter,
                fontSize = 140.sp,
                fontWeight = FontWeight.Bold,
                color = VowelTextColor,
                textAlign = TextAlign.Center
            )
        }
    }
}
