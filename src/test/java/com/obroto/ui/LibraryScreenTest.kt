/*
 * Tests LibraryScreen against real VideoLibrary and PlaylistLibrary stores. setUp resets them to
 * three videos and one playlist, "Favoritos", that holds b. Search, sort, selection, playback and
 * deletion are all checked through the rendered titles. shownOrder turns the visible titles into
 * ids ordered top to bottom. onPlayVideos appends each requested id list to played, so the tests
 * see what would be played. Video paths point under /nonexistent/, so only metadata is exercised.
 */
package com.obroto.ui

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.obroto.data.PlaylistLibrary
import com.obroto.data.Video
import com.obroto.data.VideoLibrary
import com.obroto.ui.screens.LibraryScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// Default width: a window wider than 320dp makes a Dialog holding a text field never idle
// (robolectric/robolectric#8460), and the create-playlist dialog has one.
@Config(qualifiers = "h1200dp")
class LibraryScreenTest {
    @get:Rule val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val videos = VideoLibrary(context)
    private val playlists = PlaylistLibrary(context)
    private val played = mutableListOf<List<String>>()

    // Library order A, B, C; each sort order differs from it and from the others, and a
    // case-sensitive name sort ("C" < "Z" < "a") would give yet another.
    private val a = video("a", "Canção do Índio", 3000)
    /**
     * savedAt 3000, 1000 and 2000 give a, c, b newest first and b, c, a oldest first.
     */
    private val b = video("b", "abelha Maia", 1000)
    /**
     * Ignoring case, "abelha Maia" < "Canção do Índio" < "Zebra", which gives b, a, c for Nome
     * (A-Z).
     */
    private val c = video("c", "Zebra", 2000)

    /**
     * Fields other than id, title and savedAt do not affect any assertion; the path points to a
     * file that does not exist.
     */
    private fun video(id: String, title: String, savedAt: Long) =
        Video(id, title, "", null, 65, "/nonexistent/$id.mp4", "", savedAt)

    @Before
    fun setUp() = runBlocking {
        // The stores persist across tests, so every video and playlist is removed before the
        // fixtures are added.
        videos.getAll().forEach { videos.remove(it.id) }
        playlists.playlists.first().forEach { playlists.delete(it.id) }
        // Added as a, b, c, which is the library order that playback of a selection follows.
        listOf(a, b, c).forEach { videos.add(it) }
        playlists.create("Favoritos", listOf("b"))
        compose.setContent { LibraryScreen(onPlayVideos = { played += it }, onOpenAppInfo = {}) }
        // The Favoritos card showing means the stores have been loaded into the screen.
        compose.waitUntil(5000) { compose.onAllNodesWithText("Favoritos").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Only titles present on screen are kept, and sorting them by positionInRoot.y gives their
     * top-to-bottom order.
     */
    private fun shownOrder() = listOf(a, b, c)
        .filter { compose.onAllNodesWithText(it.title).fetchSemanticsNodes().isNotEmpty() }
        .sortedBy { compose.onNodeWithText(it.title).fetchSemanticsNode().positionInRoot.y }
        .map { it.id }

    @Test
    fun searchIgnoresCaseAndAccentsAndEachSortGivesItsOrder() {
        // "INDIO" finds "Canção do Índio", so the search ignores case and accents.
        compose.onNodeWithText("Pesquisar vídeos").performTextInput("INDIO")
        compose.waitForIdle()
        assertEquals(listOf("a"), shownOrder())
        compose.onNodeWithContentDescription("Limpar pesquisa").performClick()
        compose.waitForIdle()
        assertEquals(listOf("a", "c", "b"), shownOrder()) // Mais recentes, the default
        for ((label, order) in listOf(
            "Mais antigos" to listOf("b", "c", "a"),
            "Nome (A-Z)" to listOf("b", "a", "c"),
            "Nome (Z-A)" to listOf("c", "a", "b"),
            "Mais recentes" to listOf("a", "c", "b"),
        )) {
            // Ordenar opens the sort menu; each label is chosen in turn and the order is checked
            // after idle.
            compose.onNodeWithContentDescription("Ordenar").performClick()
            compose.onNodeWithText(label).performClick()
            compose.waitForIdle()
            // The label is the assertion message, so a failure names the sort that went wrong.
            assertEquals(label, order, shownOrder())
        }
    }

    @Test
    fun selectionPlaysInLibraryOrderAndGoesIntoANewPlaylist() {
        // A long press on c starts selection, and a plain tap on a adds it.
        compose.onNodeWithText(c.title).performTouchInput { longClick() }
        compose.onNodeWithText(a.title).performClick()
        compose.onNodeWithText("2 selecionados").assertExists()
        compose.onNodeWithText("Reproduzir").performClick()
        // Selected as c then a but played as a, c, in library order rather than selection order.
        assertEquals(listOf(listOf("a", "c")), played)
        // Playing ends the selection, so its actions are gone.
        compose.onNodeWithText("Reproduzir").assertDoesNotExist()

        compose.onNodeWithText(c.title).performTouchInput { longClick() }
        compose.onNodeWithText(a.title).performClick()
        compose.onNodeWithText("Adicionar à lista").performClick()
        // Two Favoritos nodes: card b and the playlist chooser.
        compose.onAllNodesWithText("Favoritos").assertCountEquals(2) // card b and the chooser
        compose.onNodeWithText("Nova lista").performClick()
        // Criar stays disabled while the list name is empty.
        compose.onNodeWithText("Criar").assertIsNotEnabled()
        compose.onNodeWithText("Nome da lista").performTextInput("Praia")
        compose.onNodeWithText("Criar").performClick()
        // Waits for "Praia" to appear twice before reading the store.
        compose.waitUntil(5000) { compose.onAllNodesWithText("Praia").fetchSemanticsNodes().size == 2 }
        val stored = runBlocking { playlists.playlists.first() }.single { it.name == "Praia" }
        // The new playlist stores the ids in library order, a then c.
        assertEquals(listOf("a", "c"), stored.videoIds)
        assertEquals(1, played.size) // adding plays nothing
    }

    @Test
    fun deleteAsksAndOnlyConfirmingRemoves() {
        // Matches only the delete button inside the Zebra card, so the buttons of other cards are
        // not hit.
        val deleteZebra = hasContentDescription("Apagar") and hasAnyAncestor(hasText(c.title))
        compose.onNode(deleteZebra).performClick()
        compose.onNodeWithText("Cancelar").performClick()
        compose.onNodeWithText("Apagar").assertDoesNotExist()
        // After Cancelar, all three videos are still stored.
        assertEquals(3, runBlocking { videos.getAll() }.size)

        compose.onNode(deleteZebra).performClick()
        compose.onNodeWithText("Apagar").performClick()
        compose.waitUntil(5000) { compose.onAllNodesWithText(c.title).fetchSemanticsNodes().isEmpty() }
        // The remaining ids keep library order, a then b.
        assertEquals(listOf("a", "b"), runBlocking { videos.getAll() }.map { it.id })
    }
}
