/*
 * Shows a full-screen grid of number cards built from ALL_NUMBERS. Tapping a card gives a haptic
 * tick, speaks its word and plays a bounce and a wobble. NumbersScreen creates one
 * NumberSoundPlayer, passes it to every NumberCard, and releases it when the screen leaves
 * composition. The column count follows orientation, and the list is split into rows of that size.
 * Rows and cells get equal weights so the cards fill the screen, and BabyLockOverlay draws above
 * the grid.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.obroto.audio.NumberSoundPlayer
import com.obroto.data.ALL_NUMBERS
import com.obroto.data.NumberItem
import com.obroto.ui.components.BabyLockOverlay
import com.obroto.ui.components.ImmersiveModeEffect
import com.obroto.ui.components.animateBounce
import com.obroto.ui.components.animateWobble
import com.obroto.ui.components.rememberHapticTick
import kotlinx.coroutines.launch

private val NumberTextColor = Color(0xFF2C1810)
// Dark brown

@Composable
fun NumbersScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val view = LocalView.current
    // remember keeps one player across recompositions, so all cards share it and the dispose below
    // releases that same instance.
    val player = remember { NumberSoundPlayer(context) }
    val lockState = remember { mutableStateOf(false) }

    // Keyed on Unit, the effect is set up once when the screen enters composition, and onDispose
    // releases the player when it leaves.
    DisposableEffect(Unit) {
        onDispose { player.release() }
    }

    ImmersiveModeEffect(view)

    val orientation = LocalConfiguration.current.orientation
    // Two columns in portrait, five in landscape
    val columns = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 5 else 2

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // chunked fills rows of `columns` items, and only the last row can be shorter. For
            // example, 7 items in 2 columns give rows of 2, 2, 2 and 1. Each cell has weight 1f
            // within its own row, so the cards in a short last row stretch wider than the others.
            val rows = ALL_NUMBERS.chunked(columns)
            // Each row has weight 1f in the Column, so the screen height is split evenly across
            // however many rows chunked produced.
            rows.forEach { rowItems ->
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    rowItems.forEach { number ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            NumberCard(
                                item = number,
                                player = player
                            )
                        }
                    }
                }
            }
        }

        // Placed after the Column inside the Box, so it draws over the grid. It gets the current
        // lock flag, a setter that writes back into lockState, and onBack.
        BabyLockOverlay(
            lockState.value,
            { lockState.value = it },
            onBack,
            false
        )
    }
}

@Composable
private fun NumberCard(
    item: NumberItem,
    player: NumberSoundPlayer
) {
    val scope = rememberCoroutineScope()
    // Both start at their resting values, scale 1 and no rotation. remember gives each card its
    // own pair, so cards animate on their own.
    val bounceScale = remember { Animatable(1f) }
    val wobbleRotate = remember { Animatable(0f) }
    val haptic = rememberHapticTick()

    Card(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                // These values are read inside the graphicsLayer block, so animation frames update
                // the layer transform without recomposing the card's texts.
                scaleX = bounceScale.value
                scaleY = bounceScale.value
                rotationZ = wobbleRotate.value
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // indication is null, so there is no ripple. Feedback on a tap comes only from the
                // haptic tick, the spoken word and the two animations.
                haptic()
                player.speak(item.word)
                // Separate launches let the bounce and the wobble run side by side rather than one
                // after the other.
                scope.launch { animateBounce(bounceScale) }
                scope.launch { animateWobble(wobbleRotate) }
            },
        shape = RectangleShape,
        colors = CardDefaults.cardColors(containerColor = item.bgColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The digit is drawn at 100sp above the word at 22sp, both in NumberTextColor on the
            // item's own background colour.
            Text(
                text = item.digit,
                fontSize = 100.sp,
                fontWeight = FontWeight.Bold,
                color = NumberTextColor,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = item.word,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                color = NumberTextColor,
                textAlign = TextAlign.Center
            )
        }
    }
}
