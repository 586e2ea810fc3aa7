/*
 * Robolectric UI tests that launch `MainActivity` and drive it through Compose semantics nodes
 * found by their text. One test visits each tab, checks a text from the screen it shows, then
 * opens app info from the Vídeos title. The other starts the activity with an `ACTION_SEND` text
 * intent and checks that the shared URL is shown.
 */
package com.obroto

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The size qualifier fixes the test screen at 480 by 1200 dp.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1200dp")
class MainActivityTest {
    /**
     * An empty compose rule starts no activity of its own. It finds the composition of whatever
     * activity `ActivityScenario` launches.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun startShowsTheFiveTabs() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // Each tab shows its own screen (Listas: the tab's label and the screen's title).
            val shown = mapOf(
                "Adicionar" to "Adicionar vídeo", "Jogos" to "Animais",
                "Atividades" to "Nova atividade", "Vídeos" to "Laura Player",
            )
            // Clicks each tab label, then looks for text from that tab's screen. The match is a
            // substring match, so the text can be part of a longer string.
            for ((tab, text) in shown) {
                compose.onNodeWithText(tab).performClick()
                compose.onNodeWithText(text, substring = true).assertExists()
            }
            compose.onNodeWithText("Listas").performClick()
            // The Listas tab label and that screen's title share the text, so exactly two nodes
            // must match.
            compose.onAllNodesWithText("Listas").assertCountEquals(2)
            compose.onNodeWithText("Vídeos").performClick()
            // The title opens App info.
            compose.onNodeWithText("Laura Player", substring = true).performClick()
            compose.onNodeWithText("Informações da app").assertExists()
        }
    }

    @Test
    fun sharedUrlOpensAdicionarWithIt() {
        // Only the shown text is checked, so nothing needs to serve this address.
        val url = "http://127.0.0.1:8000/clip.mp4"
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.onNodeWithText(url).assertExists()
        }
    }
}
