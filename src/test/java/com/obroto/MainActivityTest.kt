package com.obroto

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1200dp")
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun startShowsTheFiveTabs() {
        ActivityScenario.launch(MainActivity::class.java).use {
            for (tab in listOf("Vídeos", "Listas", "Adicionar", "Jogos", "Atividades")) {
                compose.onNodeWithText(tab).performClick()
            }
            compose.onNodeWithText("Atividades").assertExists()
        }
    }

    @Test
    fun sharedUrlOpensAdicionarWithIt() {
        val url = "http://127.0.0.1:8000/clip.mp4"
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.onNodeWithText(url).assertExists()
        }
    }
}
