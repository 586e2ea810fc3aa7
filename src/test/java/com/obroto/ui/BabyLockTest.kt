/*
 * Wraps BabyLockOverlay in a clickable full-screen Box. taps counts clicks that reach the content,
 * and left counts back presses passed on while unlocked. The lock is engaged with the Bloquear
 * button. The PIN prompt is opened by a long press near the top-right corner, and only 123 clears
 * the lock.
 */
package com.obroto.ui

import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.obroto.ui.components.BabyLockOverlay
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1200dp")
class BabyLockTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Back goes through the activity's dispatcher on the UI thread, so the overlay's back handling
     * is exercised.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    private fun pin(digits: String) = digits.forEach { compose.onNodeWithText("$it").performClick() }

    @Test
    fun lockSwallowsTapsAndOnlyPin123Unlocks() {
        var taps = 0
        var left = 0
        compose.setContent {
            var locked by remember { mutableStateOf(false) }
            Box(Modifier.fillMaxSize().clickable { taps++ }) {
                BabyLockOverlay(locked, { locked = it }, onBackWhenUnlocked = { left++ })
            }
        }
        compose.onRoot().performClick()
        compose.onNodeWithContentDescription("Bloquear", useUnmergedTree = true).performClick()
        compose.onRoot().performClick()
        back()
        // The tap before locking counts; the tap and back while locked are swallowed, giving 1 to
        // 0.
        assertEquals(1 to 0, taps to left)
        // Cancelar closes the PIN prompt without unlocking, as the long press below must open it
        // again.
        compose.onNodeWithText("Cancelar").performClick()
        compose.onNodeWithText("Introduz o PIN").assertDoesNotExist()

        // A long press 35 dp in from the right and top edges opens the PIN prompt.
        compose.onRoot().performTouchInput { longClick(Offset(width - 35.dp.toPx(), 35.dp.toPx())) }
        pin("124")
        compose.waitForIdle()
        // The clock moves 1 s past the wrong PIN 124, and the prompt must still be showing.
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("Introduz o PIN").assertExists()
        pin("123")
        compose.onNodeWithText("Introduz o PIN").assertDoesNotExist()
        compose.onRoot().performClick()
        back()
        // Once unlocked, the tap reaches the Box and back calls onBackWhenUnlocked, giving 2 to 1.
        assertEquals(2 to 1, taps to left)
    }
}
