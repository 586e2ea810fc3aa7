/*
 * Robolectric tests that drive PlaylistsScreen and PlaylistDetailScreen against VideoLibrary and
 * PlaylistLibrary stores built on the application context. Before each test the stores are emptied
 * and seeded with three videos. Each test creates playlists directly in the store and sets the
 * screen content. It then clicks, types or drags, and checks the outcome through stored() for the
 * store and shown() or node queries for the screen, polling with waitUntil where the update is not
 * immediate.
 */
package com.obroto.ui

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.Dp
import androidx.test.core.app.ApplicationProvider
import com.obroto.data.Playlist
import com.obroto.data.PlaylistLibrary
import com.obroto.data.Video
import com.obroto.data.VideoLibrary
import com.obroto.ui.screens.PlaylistDetailScreen
import com.obroto.ui.screens.PlaylistsScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
// No size qualifier: with one, a text field in a dialog never lets Compose go idle (robolectric#8460).
class PlaylistsScreenTest {
    @get:Rule val compose = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val videos = VideoLibrary(context)
    private val playlists = PlaylistLibrary(context)

    /**
     * Titles come out as "Vídeo <id>", which is the text the detail tests look nodes up by; the
     * fifth argument is the duration in seconds.
     */
    private fun video(id: String, seconds: Long) = Video(id, "Vídeo $id", "", null, seconds, "/nada/$id.mp4", "", 0)

    @Before
    fun emptyLibraries() = runBlocking {
        // Clears whatever earlier tests left, so created playlists and their totals depend only on
        // the three videos seeded below.
        videos.getAll().forEach { videos.remove(it.id) }
        playlists.playlists.first().forEach { playlists.delete(it.id) }
        // Durations are a = 10min, b = 55min and c = 2min, so a list of a and b totals 3900s,
        // shown as "1h 5min".
        listOf(video("a", 600), video("b", 3300), video("c", 120)).forEach { videos.add(it) }
    }

    /**
     * Reads one snapshot of the playlists flow; returns null once the playlist has been deleted.
     */
    private fun stored(id: String): Playlist? = runBlocking { playlists.playlists.first() }.find { it.id == id }

    // The screens follow the stores a moment later, so a wait covers both.
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Top edge in dp, used both for measuring row spacing and for checking on-screen order.
     */
    private fun top(text: String): Dp = compose.onNodeWithText(text).getUnclippedBoundsInRoot().top

    @Test
    fun listasShowsCountAndTotalOpensAndDeletesAfterConfirming() {
        val morning = runBlocking { playlists.create("Manhã", listOf("a", "b")) }
        // "gone" has no video in the library.
        val night = runBlocking { playlists.create("Noite", listOf("c", "gone")) }
        var opened: Playlist? = null
        compose.setContent { PlaylistsScreen(onOpenPlaylist = { opened = it }) }

        compose.onNodeWithText("Listas").assertExists()
        compose.onNodeWithText("2 vídeos · 1h 5min").assertExists()
        // An id missing from the library still counts as a video but adds no time.
        compose.onNodeWithText("2 vídeos · 2min").assertExists()
        compose.onNodeWithText("Noite").performClick()
        assertEquals(night, opened)

        // Index 0 assumes rows appear in creation order, so this is Manhã's delete button; the
        // next assert proves one click only asks for confirmation.
        compose.onAllNodesWithContentDescription("Apagar lista")[0].performClick()
        assertEquals(morning, stored(morning.id))
        compose.onNodeWithText("Apagar").performClick()
        compose.waitUntil(5_000) { stored(morning.id) == null && !shown("Manhã") }
        assertEquals(night, stored(night.id))
    }

    @Test
    fun playAllRemoveAndRename() {
        // "gone" sits at index 1 but renders no row, so the screen shows three rows: c, a, b.
        val list = runBlocking { playlists.create("Tarde", listOf("c", "gone", "a", "b")) }
        val played = mutableListOf<List<String>>()
        compose.setContent { PlaylistDetailScreen(list.id, onPlay = { played += it }, onBack = {}) }
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Remover da lista").fetchSemanticsNodes().size == 3 }

        compose.onNodeWithContentDescription("Reproduzir tudo").performClick()
        // Play all sends only ids that resolve to videos, in list order.
        assertEquals(listOf(listOf("c", "a", "b")), played)

        // Row 1 on screen is "a"; removing it keeps the unresolved "gone" in the stored ids.
        compose.onAllNodesWithContentDescription("Remover da lista")[1].performClick()
        compose.waitUntil(5_000) { stored(list.id)!!.videoIds == listOf("c", "gone", "b") && !shown("Vídeo a") }

        compose.onNodeWithContentDescription("Renomear").performClick()
        compose.onNodeWithText("Nome").assert(hasText("Tarde"))
        // Surrounding spaces are entered on purpose; the saved name must come back trimmed.
        compose.onNodeWithText("Nome").performTextReplacement("  Serão ")
        compose.onNodeWithText("Guardar").performClick()
        compose.waitUntil(5_000) { stored(list.id)!!.name == "Serão" && shown("Serão") }
    }

    @Test
    fun dragSavesTheSwappedOrderAndItStays() {
        val list = runBlocking { playlists.create("Noite", listOf("a", "b", "c")) }
        // Toggling this removes and re-adds the screen, so the order is re-read from the store
        // rather than kept in memory.
        val shown = mutableStateOf(true)
        compose.setContent { if (shown.value) PlaylistDetailScreen(list.id, onPlay = {}, onBack = {}) }
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Remover da lista").fetchSemanticsNodes().size == 3 }
        // One row pitch in pixels, the distance the dragged row must travel to pass its neighbour.
        val step = with(compose.density) { (top("Vídeo b") - top("Vídeo a")).toPx() }

        compose.onNodeWithText("Vídeo a").performTouchInput {
            down(center)
            // Holding past the long-press timeout is what starts the reorder drag.
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            // Ten moves of 0.12 steps carry "a" 1.2 rows down, just past "b" but not as far as
            // "c".
            repeat(10) { moveBy(Offset(0f, step * 0.12f)) }
            up()
        }
        compose.waitUntil(5_000) { stored(list.id)!!.videoIds == listOf("b", "a", "c") }

        shown.value = false
        compose.waitForIdle()
        shown.value = true
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Remover da lista").fetchSemanticsNodes().size == 3 }
        // After recreation the displayed order must match the saved b, a, c.
        assertTrue(top("Vídeo b") < top("Vídeo a") && top("Vídeo a") < top("Vídeo c"))
    }
}
