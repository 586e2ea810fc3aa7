/*
 * Runs AddVideoScreen end to end in its three modes: a link, a picked file and a search. The link
 * mode runs against a local video site from serveVideoSite, with Python pointed at stubs.
 * emptyLibrary clears VideoLibrary before each test, so results can be checked by video id. The
 * screen only starts DownloadService with an intent. The test captures that intent and runs the
 * service itself through Robolectric.buildService, once with the site up and once after stopping
 * it. Waits default to 120 s because info fetching and downloading really run.
 */
package com.obroto.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.obroto.data.DownloadService
import com.obroto.data.VideoLibrary
import com.obroto.pointPythonAtStubs
import com.obroto.serveVideoSite
import com.obroto.ui.screens.AddVideoScreen
import com.obroto.videoSiteUrl
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1200dp")
class AddVideoScreenTest {
    /**
     * An activity-backed rule is needed because pick() answers the file chooser through
     * compose.activity.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val library = VideoLibrary(app)

    @Before
    fun emptyLibrary() = runBlocking {
        library.getAll().forEach { library.remove(it.id) }
        pointPythonAtStubs(app)
    }

    /**
     * substring defaults to true because messages such as "Falha na pesquisa: " carry the error
     * text after them.
     */
    private fun waitForText(text: String, timeoutMs: Long = 120_000, substring: Boolean = true) = compose.waitUntil(timeoutMs) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun sharedLinkGetsInfoDownloadsAndShowsTheEnd() {
        val server = serveVideoSite()
        try {
            val url = videoSiteUrl(server)
            // Held in state so that assigning it later recomposes the screen with a new shared
            // URL.
            val shared = mutableStateOf("")
            compose.setContent { AddVideoScreen(shared.value) }
            // Blank link: nothing to fetch.
            compose.onNodeWithText("Obter info").assertIsNotEnabled()
            // A URL shared later opens LINK with it, whatever mode was showing.
            compose.onNodeWithText("Ficheiro").performClick()
            shared.value = url
            compose.onNodeWithText("Link do vídeo").assertTextContains(url)

            compose.onNodeWithText("Obter info").performClick()
            waitForText("clip", substring = false) // the title; the URL field also holds "clip.mp4"
            compose.onNodeWithText("0:00").assertExists()
            compose.onNodeWithText("Descarregar").performClick()
            // nextStartedService pops the intent the screen started, so its URL and video id
            // extras can be checked before the service is run by hand.
            val request = shadowOf(app).nextStartedService
            assertEquals(url, request.getStringExtra(DownloadService.EXTRA_URL))
            assertEquals("clip", request.getStringExtra(DownloadService.EXTRA_VIDEO_ID))

            // The service runs it for real: its progress entry comes and goes, and the screen says it ended.
            Robolectric.buildService(DownloadService::class.java, request).create().startCommand(0, 1)
            waitForText("Descarregado! Está em Vídeos.")
            // The finished download is in the library under the id "clip".
            assertEquals(listOf("clip"), runBlocking { library.getAll() }.map { it.id })

            // Again with the site gone: the download fails, and the screen says so.
            runBlocking { library.remove("clip") }
            // With the server stopped, re-running the same intent must fail; the finally block
            // stops it again.
            server.stop(0)
            Robolectric.buildService(DownloadService::class.java, request).create().startCommand(0, 1)
            waitForText("Falha no download")
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.stop(0)
        }
    }

    private fun pick(uri: Uri) {
        compose.onNodeWithText("Escolher vídeo").performClick()
        val activity = shadowOf(compose.activity)
        val request = activity.nextStartedActivityForResult
        assertEquals("video/*", request.intent.type)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun pickedFileIsCopiedIntoTheLibraryAndAFailedOneShowsItsError() {
        val clip = File(app.cacheDir, "clip.mp4")
        File("stubs/videosite/clip.mp4").copyTo(clip, overwrite = true)
        compose.setContent { AddVideoScreen("") }
        compose.onNodeWithText("Ficheiro").performClick()

        pick(Uri.fromFile(clip))
        // Copying finishes after the result is delivered, so the library is polled for up to 10 s.
        compose.waitUntil(10_000) { runBlocking { library.getAll() }.isNotEmpty() }
        val video = runBlocking { library.getAll() }.single()
        // The title is expected to be the file name without ".mp4".
        assertEquals("clip", video.title)
        assertEquals(Uri.fromFile(clip).toString(), video.sourceUrl)
        val copy = File(video.videoPath)
        assertEquals(library.videosDir, copy.parentFile)
        // A byte-for-byte comparison proves the copy in videosDir matches the picked file.
        assertEquals(clip.readBytes().toList(), copy.readBytes().toList())

        // nada.mp4 is never created, so the copy fails and an error naming the file is shown.
        pick(Uri.fromFile(File(app.cacheDir, "nada.mp4")))
        waitForText("nada.mp4", 10_000)
        compose.onNodeWithContentDescription("Fechar").performClick()
        compose.onNodeWithText("nada.mp4", substring = true).assertDoesNotExist()
        // The failed pick adds nothing; the earlier clip is still the only video.
        assertEquals(1, runBlocking { library.getAll() }.size)
    }

    @Test
    fun searchOfflineShowsItsFailureAndTheQueryClears() {
        compose.setContent { AddVideoScreen("") }
        compose.onNodeWithText("Pesquisa").performClick()
        // Pesquisar stays disabled while the query is empty.
        compose.onNodeWithText("Pesquisar").assertIsNotEnabled()
        compose.onNodeWithText("Palavras a pesquisar").performTextInput("gatos bebés")
        compose.onNodeWithText("Pesquisar").performClick()
        // yt-dlp really runs the search; without the video site it fails.
        waitForText("Falha na pesquisa: ")
        compose.onNodeWithContentDescription("Limpar").performClick()
        // Disabled again after Limpar, which shows the query was cleared.
        compose.onNodeWithText("Pesquisar").assertIsNotEnabled()
    }
}
