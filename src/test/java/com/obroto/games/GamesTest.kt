/*
 * Drives the games UI under Robolectric in a tall window with two custom shadows. One test walks
 * every Jogos card through AppNavGraph. The other tests render a single game screen and check what
 * a tap produces. Each check reads one of three places: PoolSpy for the raw resource played, the
 * shadowed TextToSpeech for the last spoken text, or the entries of TrackSpy.played, which hold a
 * sample rate and PCM samples. TrackSpy.played is shared between runs, so the test that reads it
 * clears it before each tap.
 */
package com.obroto.games

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.obroto.R
import com.obroto.ui.AppNavGraph
import com.obroto.ui.screens.AnimalsScreen
import com.obroto.ui.screens.NumbersScreen
import com.obroto.ui.screens.PianoScreen
import com.obroto.ui.screens.VowelsScreen
import com.obroto.ui.screens.XylophoneScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1200dp", shadows = [TrackSpy::class, PoolSpy::class])
class GamesTest {
    @get:Rule val compose = createComposeRule()

    @Test
    fun eachCardOfJogosOpensItsGame() {
        lateinit var nav: NavHostController
        // nav is captured from inside the composition so the loop can read the current route and
        // pop the back stack; it is only read after setContent has composed.
        compose.setContent { nav = rememberNavController(); AppNavGraph(nav) }
        compose.onNodeWithText("Jogos").performClick() // the tab stays chosen on coming back
        // card → route, and a text only that game shows (the mic is not authorized here)
        listOf(
            Triple("Sons dos Animais", "animals", "Muuu"),
            Triple("Números", "numbers", "Três"),
            Triple("Vogais", "vogais", "E"),
            Triple("Piano", "piano", "Lá"),
            Triple("Xilofone", "xilofone", "Lá"),
            Triple("Microfone", "microfone", "Falta autorizar o microfone"),
        ).forEach { (card, route, shown) ->
            compose.onNodeWithText(card).performClick()
            compose.onNodeWithText(shown).assertExists()
            compose.runOnIdle {
                assertEquals(route, nav.currentDestination?.route)
                // Popping returns from the game so the next card in the list can be clicked; both
                // steps run in runOnIdle so navigation has settled first.
                nav.popBackStack()
            }
        }
    }

    @Test
    fun tappingTheCowPlaysItsSound() {
        compose.setContent { AnimalsScreen {} }
        compose.onNodeWithText("Muuu").performClick()
        // The !! throws if PoolSpy.last is null, which fails the test before the resource check.
        compose.runOnIdle { assertTrue(PoolSpy.last!!.wasResourcePlayed(R.raw.cow)) }
    }

    /** The TTS engine reports ready (Robolectric never calls the listener), then a tap speaks. */
    private fun tapSpeaks(tap: String, spoken: String) {
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        compose.runOnIdle { shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS) }
        compose.onNodeWithText(tap).performClick()
        compose.runOnIdle { assertEquals(spoken, shadowOf(tts).lastSpokenText) }
    }

    @Test
    fun numbersSpeakTheWord() {
        compose.setContent { NumbersScreen {} }
        tapSpeaks("Três", "Três")
    }

    @Test
    fun vowelsSpeakTheVowel() {
        compose.setContent { VowelsScreen {} }
        tapSpeaks("E", "ê")
    }

    @Test
    fun pianoAndXylophoneKeysPlayTheirNote() {
        // A state flag picks the screen inside one setContent, so flipping it at the end of the
        // first pass recomposes with the xylophone for the second.
        var piano by mutableStateOf(true)
        compose.setContent { if (piano) PianoScreen {} else XylophoneScreen {} }
        // Lá: 440 Hz at 44100 Hz, 1.2 s on the piano, 0.9 s on the xylophone
        for (samples in listOf(52920, 39690)) {
            TrackSpy.played.clear()
            compose.onNodeWithText("Lá").performClick()
            // The clip can arrive after the click returns, so the test polls for up to 5 s instead
            // of checking at once.
            compose.waitUntil(5000) { TrackSpy.played.isNotEmpty() }
            val clip = TrackSpy.played.single()
            assertEquals(44100, clip.rate)
            assertEquals(samples, clip.pcm.size)
            // rising zero crossings in the first 0.5 s ≈ the note's frequency
            val rises = (1 until 22050).count { clip.pcm[it - 1] < 0 && clip.pcm[it] >= 0 }
            // The 5 Hz tolerance lets the count be off by two crossings, since 2 / 0.5 = 4 Hz.
            assertEquals(440.0, rises / 0.5, 5.0)
            piano = false
        }
    }
}
