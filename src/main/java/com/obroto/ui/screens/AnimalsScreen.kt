/*
 * Shows a full-screen grid of animal cards that play each animal's sound and animate when tapped,
 * with a lock overlay drawn on top. AnimalsScreen creates one AnimalSoundPlayer, loads every
 * animal's sound into it, releases it when the screen leaves composition, and hands it to each
 * AnimalCard. The grid splits ALL_ANIMALS into rows sized by orientation and weights rows and
 * cells so together they fill the screen. A tap on a card plays a haptic tick, plays the sound by
 * animal id, and starts bounce and wobble animations on that card's own state.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import com.obroto.audio.AnimalSoundPlayer
import com.obroto.data.ALL_ANIMALS
import com.obroto.data.Animal
import com.obroto.ui.components.BabyLockOverlay
import com.obroto.ui.components.ImmersiveModeEffect
import com.obroto.ui.components.animateBounce
import com.obroto.ui.components.animateWobble
import com.obroto.ui.components.rememberHapticTick
import kotlinx.coroutines.launch

// Dark brown text for the sound words
private val OnomatopoeiaTextColor = Color(0xFF2C1810)

@Composable
fun AnimalsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val view = LocalView.current

    // Remembered so the same player instance is used to load sounds, to play them from every card,
    // and to be released on dispose.
    val soundPlayer = remember { AnimalSoundPlayer(context) }
    // The lock state lives here, but only BabyLockOverlay changes it, through the setter passed to
    // it below.
    var locked by remember { mutableStateOf(false) }

    // Pre-load all animal sounds
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the sounds are loaded once each time the screen enters composition,
        // not on every recomposition or rotation-driven recomposition.
        ALL_ANIMALS.forEach { animal ->
            soundPlayer.load(animal.id, animal.soundRes)
        }
    }
    // Releases the one remembered player when this screen leaves composition.
    DisposableEffect(Unit) {
        onDispose { soundPlayer.release() }
    }

    ImmersiveModeEffect(view)

    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // 3 columns in landscape, 2 columns in portrait
    val columns = if (isLandscape) 3 else 2

    // For example, with 7 animals in portrait, chunked(2) gives rows of 2, 2, 2 and 1, and the
    // lone last cell stretches to the full row width because it is the only weighted child.
    val rows = ALL_ANIMALS.chunked(columns)

    // The overlay is the later child of this Box, so it is drawn above the grid.
    Box(modifier = Modifier.fillMaxSize()) {
        // Full-screen grid: no padding, no gaps, no rounded corners
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Every row has weight 1f, so all rows split the screen height equally, and more rows
            // means shorter cards.
            rows.forEach { rowAnimals ->
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Weights split the row width only among the cells actually present in that
                    // row.
                    rowAnimals.forEach { animal ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                        ) {
                            AnimalCard(
                                animal = animal,
                                player = soundPlayer
                            )
                        }
                    }
                }
            }
        }

        // Lock overlay above the grid
        BabyLockOverlay(
            locked,
            { locked = it },
            onBack,
            false
        )
    }
}

@Composable
private fun AnimalCard(
    animal: Animal,
    player: AnimalSoundPlayer
) {
    // Tied to this card's composition, so its running animations are cancelled when the card
    // leaves the screen.
    val scope = rememberCoroutineScope()
    // Scale starts at 1 (normal size) and rotation at 0 degrees; the tap animations move them from
    // these values.
    val scale = remember { Animatable(1f) }
    val rotation = remember { Animatable(0f) }
    val hapticTick = rememberHapticTick()
    val interactionSource = remember { MutableInteractionSource() }

    // RectangleShape and zero elevation let neighbouring cards meet edge to edge with no visible
    // gaps or shadows.
    Card(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                // The animation values are read inside the graphicsLayer block, so each frame
                // updates only the layer instead of recomposing the card.
                scaleX = scale.value
                scaleY = scale.value
                rotationZ = rotation.value
            }
            .clickable(
                // No ripple; the card animates instead
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    hapticTick()
                    player.play(animal.id)
                    scope.launch { animateBounce(scale) }
                    scope.launch { animateWobble(rotation) }
                }
            ),
        shape = RectangleShape,
        colors = CardDefaults.cardColors(containerColor = animal.bgColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The emoji is plain text, so its size is set by fontSize like any other character.
            Text(
                text = animal.emoji,
                fontSize = 96.sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = animal.onomatopoeia,
                color = OnomatopoeiaTextColor,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}
