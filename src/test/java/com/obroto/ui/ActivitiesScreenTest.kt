/*
 * Exercises ActivitiesScreen against a real ActivityLibrary store: the seeded catalogue, search
 * and filters, the sort orders, and the create, edit and delete dialogs. Each test composes the
 * screen through show(), which waits for the "<n> atividades" counter. Results are read back from
 * the card list with names(), or straight from library.activities. The store persists between
 * tests, so restoreSeeds runs first: it removes activities whose id starts with "own_" and saves
 * back seeds that no longer match. The shown flag lets a test drop and recompose the screen to
 * prove data comes back from the store.
 */
package com.obroto.ui

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.obroto.data.Activity
import com.obroto.data.ActivityLibrary
import com.obroto.data.ActivitySort
import com.obroto.data.ActivityType
import com.obroto.data.AgeBand
import com.obroto.data.SEED_ACTIVITIES
import com.obroto.data.filterActivities
import com.obroto.data.sortActivities
import com.obroto.ui.screens.ActivitiesScreen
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
// Wider than 320dp, a text field in a dialog never gets idle (robolectric/robolectric#8460).
@Config(qualifiers = "w320dp-h1200dp")
class ActivitiesScreenTest {
    @get:Rule val compose = createComposeRule()
    /**
     * Built on the application context; activities the test saves here show up in the screen's
     * counter, so both use the same store.
     */
    private val library = ActivityLibrary(ApplicationProvider.getApplicationContext<Context>())
    private val seeds = SEED_ACTIVITIES.size
    /**
     * Read inside setContent, so setting it to false removes ActivitiesScreen and setting it to
     * true composes a fresh one.
     */
    private var shown by mutableStateOf(true)

    /** The store outlives a test: drop own activities and put changed seeds back. */
    @Before fun restoreSeeds() = runBlocking {
        val current = library.activities.first()
        // Own activities are recognised only by the "own_" id prefix.
        current.filter { it.id.startsWith("own_") }.forEach { library.delete(it.id) }
        // Membership uses equals, so a seed edited by an earlier test is saved again when its
        // stored copy no longer equals the SEED_ACTIVITIES entry.
        SEED_ACTIVITIES.filter { it !in current }.forEach { library.save(it) }
    }

    private fun show(count: Int = seeds) {
        compose.setContent { if (shown) ActivitiesScreen() }
        // Waiting for the counter ensures the store has loaded before any assertion; count
        // defaults to the number of seeds.
        waitFor("$count atividades")
    }

    private fun waitFor(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun scrollTap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Limits matching to nodes under a dialog, so a button such as Guardar or Apagar is not
     * confused with the same text elsewhere.
     */
    private fun inDialog(m: SemanticsMatcher) = compose.onNode(m and hasAnyAncestor(isDialog()))

    /**
     * Text fields are found by label: a node with a set-text action whose text matches the label.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /** Names of the cards, in list order (each card's texts: emoji, type, name, ...). */
    private fun names() = compose.onAllNodes(hasParent(hasScrollToIndexAction())).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text][2].text }

    /**
     * Blocks on the first emission of the store flow, to check what was persisted independently of
     * the UI.
     */
    private fun stored() = runBlocking { library.activities.first() }

    @Test fun searchAndFiltersNarrowTheSeededCatalogue() {
        show()
        val search = compose.onNodeWithText("Pesquisar atividades")
        // "tunel" finds "Túnel de almofadas", so the search ignores case and accents.
        search.performTextInput("tunel")
        assertEquals(listOf("Túnel de almofadas"), names())
        compose.onNodeWithText("✕").performClick()
        search.performTextInput("zzz")
        compose.onNodeWithText("Nenhuma atividade encontrada").assertExists()
        compose.onNodeWithText("✕").performClick()
        // After ✕ clears the query, the counter must return to the full seed count.
        waitFor("$seeds atividades")

        scrollTap("1-2 anos")
        // The expected count comes from filterActivities itself, so the test checks the screen's
        // wiring rather than fixed seed numbers.
        waitFor("${SEED_ACTIVITIES.filterActivities(AgeBand.B12_24, null).size} atividades")
        scrollTap("🤸 Motora grossa")
        // With both filters set, the list must match the IDADE order, which shows it is the order
        // in use before any sort is chosen.
        assertEquals(SEED_ACTIVITIES.filterActivities(AgeBand.B12_24, ActivityType.MOTORA_GROSSA)
            .sortActivities(ActivitySort.IDADE).map { it.name }, names())
        // Tapping "mantas" narrows the list as "mantas" does as the third filterActivities
        // argument; only "Túnel de almofadas" remains.
        scrollTap("mantas")
        assertEquals(SEED_ACTIVITIES.filterActivities(AgeBand.B12_24, ActivityType.MOTORA_GROSSA, "mantas")
            .map { it.name }, names())
        assertEquals(listOf("Túnel de almofadas"), names())
    }

    @Test fun eachSortGivesItsOrder() {
        // Saved before composing with an empty id and the numbers 40 and 72, so it is the newest
        // activity and, going by the expected list, last in age order.
        runBlocking { library.save(Activity("", "Xilofone de copos", ActivityType.MUSICA, 40, 72)) }
        show(seeds + 1)
        scrollTap("🎵 Música")
        val idade = listOf("Cantigas de embalar", "Maracas de arroz", "Dançar e parar", "Bater o ritmo das palmas")
        assertEquals(idade + "Xilofone de copos", names())
        scrollTap("Nome")
        // Xilofone stays last under Nome because "X" sorts after the four seeded names.
        assertEquals(idade.sorted() + "Xilofone de copos", names())
        scrollTap("Mais recentes")
        // Under Mais recentes the newly saved activity comes first, followed by the seeds in name
        // order.
        assertEquals(listOf("Xilofone de copos") + idade.sorted(), names())
    }

    @Test fun createdActivityStaysAfterANewComposition() {
        show()
        click("Nova atividade")
        inDialog(hasText("Guardar")).assertIsNotEnabled()
        // A name of three spaces still leaves Guardar disabled, so a blank name counts as empty.
        field("Nome").performTextInput("   ")
        inDialog(hasText("Guardar")).assertIsNotEnabled()
        field("Nome").performTextReplacement("Abanar o lenço")
        inDialog(hasText("🌈 Sensorial")).performScrollTo().performClick()
        // Only the maximum is typed; the stored minimum is expected to be 0.
        field("Máx. (meses)").performTextReplacement("9")
        // "lenço, , fita " must be stored as ["lenço", "fita"], so entries are trimmed and empty
        // ones are dropped.
        field("Recursos (separados por vírgulas)").performTextInput("lenço, , fita ")
        inDialog(hasText("Guardar")).assertIsEnabled().performClick()
        waitFor("${seeds + 1} atividades")
        assertEquals("Abanar o lenço", names().first())
        shown = false
        // waitForIdle lets the removal be applied before the screen is composed again.
        compose.waitForIdle()
        shown = true
        waitFor("${seeds + 1} atividades")
        // Still first after recomposition, so the activity was reloaded from the store and not
        // kept in screen state.
        assertEquals("Abanar o lenço", names().first())
        val own = stored().single { it.name == "Abanar o lenço" }
        assertEquals(ActivityType.SENSORIAL, own.type)
        assertEquals(listOf(0, 9), listOf(own.minMonths, own.maxMonths))
        assertEquals(listOf("lenço", "fita"), own.resources)
        // The "own_" prefix is what restoreSeeds uses to remove this activity before the next
        // test.
        assert(own.id.startsWith("own_") && own.createdAtMillis > 0)
    }

    @Test fun editKeepsTheIdAndDeleteAsksFirst() {
        show()
        // Tapping a card opens its dialog, which offers Editar and Apagar.
        scrollTap("Cantigas de embalar")
        inDialog(hasText("Editar")).performClick()
        field("Nome").performTextReplacement("Cantigas de adormecer")
        inDialog(hasText("Guardar")).performClick()
        waitFor("Cantigas de adormecer")
        compose.onNodeWithText("Cantigas de embalar").assertDoesNotExist()
        // The record keeps the id seed_embalar, so editing replaces the activity instead of adding
        // one.
        assertEquals("Cantigas de adormecer", stored().single { it.id == "seed_embalar" }.name)

        runBlocking { library.save(Activity("", "Apagar-me", ActivityType.SOCIAL, 0, 3)) }
        waitFor("${seeds + 1} atividades")
        scrollTap("Apagar-me")
        inDialog(hasText("Apagar")).performClick()
        // The first Apagar only asks for confirmation; Cancelar must leave the activity in place.
        inDialog(hasText("Cancelar")).performClick()
        compose.onNodeWithText("Apagar-me").assertExists()
        scrollTap("Apagar-me")
        inDialog(hasText("Apagar")).performClick()
        compose.onNodeWithText("Apagar atividade?").assertExists()
        // This Apagar is pressed with the "Apagar atividade?" confirmation showing, and it is the
        // one that deletes.
        inDialog(hasText("Apagar")).performClick()
        waitFor("$seeds atividades")
        compose.onNodeWithText("Apagar-me").assertDoesNotExist()
    }
}
