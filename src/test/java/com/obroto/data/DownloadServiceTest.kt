/*
 * Robolectric tests for `DownloadService` against a local HTTP server that serves the stub video
 * site, with Python pointed at the stubs. The tests drive the service by hand: they build it with
 * an intent, call `onStartCommand`, then poll until it stops itself, running the main looper
 * between checks. They check the stored video and its file, the progress reported through
 * `progressFlow`, the handling of a duplicate request and of a request with no URL, and the texts
 * of the posted notifications.
 */
package com.obroto.data

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.obroto.pointPythonAtStubs
import com.obroto.serveVideoSite
import com.obroto.videoSiteUrl
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {
    /**
     * The stub Python is set when the test class is constructed, before any download runs.
     */
    private val app: Application = ApplicationProvider.getApplicationContext<Application>().also { pointPythonAtStubs(it) }
    /**
     * A getter, so each use reads the notification manager's shadow again.
     */
    private val notes get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * JUnit makes a new instance for each test, so each test gets its own server on a free port,
     * which `stop` shuts down afterwards.
     */
    private val server = serveVideoSite()
    private val url = videoSiteUrl(server)

    @After fun stop() = server.stop(0)

    /**
     * A missing notification or extra becomes the string "null", because `toString` on a null
     * receiver returns "null".
     */
    private fun Notification?.text() = this?.extras?.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * Creates the service and delivers the intent once, with start id 1.
     */
    private fun start(intent: Intent) =
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1).get()

    /**
     * Polls for up to 60 seconds. Each pass runs the tasks queued on the main looper, so work the
     * service posts there can finish and it can stop itself.
     */
    private fun waitStopped(service: DownloadService) {
        val end = System.currentTimeMillis() + 60_000
        while (!shadowOf(service).isStoppedBySelf) {
            check(System.currentTimeMillis() < end) { "download não terminou" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun linkIsDownloadedIntoTheLibrary() = runBlocking {
        val info = YoutubeDLManager(app).getInfo(url)
        val id = info.id!!
        val library = VideoLibrary(app)
        // Removes any entry with this id left by an earlier run, so that the download really
        // stores it again.
        library.remove(id)
        val seen = CopyOnWriteArrayList<DownloadProgress>()
        // With `Dispatchers.Unconfined`, collection resumes on whichever thread emits, so the
        // progress values are kept in a thread-safe list.
        val watch = launch(Dispatchers.Unconfined) { DownloadService.progressFlow.collect { m -> m[id]?.let(seen::add) } }

        DownloadService.start(app, url, info.title!!, id, "", 0)
        // `start` only records the intent in the shadow application. The test fetches it and runs
        // the service itself.
        waitStopped(start(shadowOf(app).nextStartedService))
        watch.cancel()

        val video = library.getAll().single { it.id == id }
        val file = File(video.videoPath)
        // Compares the title and the parent folder in a single assertion.
        assertEquals("clip" to library.videosDir, video.title to file.parentFile)
        assertTrue(file.name.endsWith(".mp4") && file.length() > 0)
        assertTrue(seen.any { it.percent > 0f })
        // Once the download ends, the id no longer has a progress entry.
        assertFalse(id in DownloadService.progressFlow.value)
        assertEquals(listOf("Download concluído"), notes.allNotifications.map { it.text() })
    }

    @Test
    fun duplicateIsDroppedAndRequestWithoutUrlIsReported() = runBlocking {
        VideoLibrary(app).remove("dup")
        val intent = Intent(app, DownloadService::class.java)
            .putExtra(DownloadService.EXTRA_URL, url).putExtra(DownloadService.EXTRA_VIDEO_ID, "dup")
        val service = start(intent)
        // Sends the same intent a second time, with start id 2, while the first download is still
        // running.
        service.onStartCommand(intent, 0, 2)
        assertNull(notes.getNotification(shadowOf(service).lastForegroundNotificationId))
        assertFalse(shadowOf(service).isStoppedBySelf)
        // Only one "Download concluído" notification may follow, so the repeated request does not
        // start a second download.
        waitStopped(service)
        assertEquals(listOf("Download concluído"), notes.allNotifications.map { it.text() })

        // With no URL, the service must post the invalid-request notification and stop itself.
        val bad = start(Intent(app, DownloadService::class.java).putExtra(DownloadService.EXTRA_VIDEO_ID, "x"))
        assertEquals("Pedido de download inválido", notes.getNotification(shadowOf(bad).lastForegroundNotificationId).text())
        assertTrue(shadowOf(bad).isStoppedBySelf)
    }
}
