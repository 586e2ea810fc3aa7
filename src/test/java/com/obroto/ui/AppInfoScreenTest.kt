/*
 * Checks the app info screen and YoutubeDLManager with no reachable site. The screen shows the
 * version and, once its update attempt fails, a warning styled with AppColors.danger. A direct
 * search fails with the library's YoutubeDLException.
 */
package com.obroto.ui

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import com.obroto.data.YoutubeDLManager
import com.obroto.pointPythonAtStubs
import com.obroto.ui.screens.AppInfoScreen
import com.obroto.ui.theme.AppColors
import com.yausername.youtubedl_android.YoutubeDLException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1200dp")
class AppInfoScreenTest {
    @get:Rule val compose = createComposeRule()
    /**
     * pointPythonAtStubs runs while the field is built, before either test uses the screen or
     * YoutubeDLManager.
     */
    private val ctx = ApplicationProvider.getApplicationContext<Context>().also { pointPythonAtStubs(it) }

    @Test
    fun offlineUpdateShowsWarningInRedBesideTheVersion() {
        compose.setContent { AppInfoScreen(onBack = {}) }
        compose.onNodeWithText("1.3.46 (46)").assertExists()
        // The warning appears only after the update attempt ends, so the test waits up to 60 s.
        compose.waitUntil(60_000) { compose.onAllNodesWithText("Aviso:", substring = true).fetchSemanticsNodes().isNotEmpty() }
        val layout = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action fills the list with the node's text layout, whose input
        // style holds the colour used.
        compose.onNodeWithText("Aviso:", substring = true).fetchSemanticsNode()
            .config[SemanticsActions.GetTextLayoutResult].action!!(layout)
        assertEquals(AppColors.danger, layout[0].layoutInput.style.color)
    }

    @Test
    fun offlineSearchFailsWithTheLibraryError() {
        val e = assertThrows(YoutubeDLException::class.java) { runBlocking { YoutubeDLManager(ctx).search("gatos") } }
        // The message is also passed as the assert's lazy message, so a mismatch shows what was
        // actually thrown.
        assert("Unable to download API page" in e.message.orEmpty()) { e.message.orEmpty() }
    }
}
