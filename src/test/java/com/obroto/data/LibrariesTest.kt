/*
 * Robolectric tests that store data through the library classes and read it back through new
 * instances, so they check what was kept rather than one object's memory. They cover playlist
 * edits and deletion, activities that start from a seed list and are then added to, renamed and
 * removed, and video removal that deletes the video file and the cached thumbnail. A local server
 * supplies the thumbnail download.
 */
package com.obroto.data

import android.content.Context
import androidx.datastore.preferences.core.emptyPreferences
import androidx.test.core.app.ApplicationProvider
import com.obroto.serveVideoSite
import com.obroto.videoSiteUrl
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibrariesTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun playlistEditsAreKept() = runBlocking {
        val p = PlaylistLibrary(ctx).create("Manhã", listOf("v1", "v2", "v1"))
        // Reads through a new `PlaylistLibrary` each time, so the result comes from storage.
        suspend fun stored() = PlaylistLibrary(ctx).playlists.first().singleOrNull { it.id == p.id }
        PlaylistLibrary(ctx).run {
            addVideos(p.id, listOf("v2", "v3"))
            removeVideo(p.id, "v1")
            reorder(p.id, listOf("v3", "v2"))
            rename(p.id, "Tarde")
        }
        // The playlist is created with [v1, v2, v1]. After adding v2 and v3, removing v1,
        // reordering and renaming, only the name and the id list [v3, v2] may differ from the
        // created playlist.
        assertEquals(p.copy(name = "Tarde", videoIds = listOf("v3", "v2")), stored())
        PlaylistLibrary(ctx).delete(p.id)
        assertNull(stored())
    }

    @Test
    fun activitiesAreSeededThenStored() = runBlocking {
        val lib = ActivityLibrary(ctx)
        // Preferences with nothing stored give the seed list unchanged.
        assertEquals(SEED_ACTIVITIES, lib.currentFrom(emptyPreferences()))
        val before = lib.activities.first()
        // Saving with an empty id must create a new activity with an id starting with `own_` and a
        // set creation time, and it must be added at the end of the list.
        lib.save(SEED_ACTIVITIES[0].copy(id = "", name = "Bolas de sabão"))
        val own = ActivityLibrary(ctx).activities.first().last()
        assertTrue(own.id.startsWith("own_") && own.createdAtMillis > 0 && own.name == "Bolas de sabão")
        // Saving with an existing id must replace that entry in place, not add a second one.
        lib.save(own.copy(name = "Bolhas"))
        assertEquals(before + own.copy(name = "Bolhas"), ActivityLibrary(ctx).activities.first())
        lib.delete(own.id)
        assertEquals(before, ActivityLibrary(ctx).activities.first())
    }

    @Test
    fun removingAVideoDeletesItsFiles() = runBlocking {
        val lib = VideoLibrary(ctx)
        val file = File(lib.videosDir, "t1.mp4").apply { writeText("v") }
        val server = serveVideoSite()
        // The thumbnail is fetched from the served `clip.mp4`, and the server is stopped right
        // after. An empty URL must give null.
        val thumb = ThumbnailCache.download(videoSiteUrl(server), "t1", lib.videosDir)!!
        server.stop(0)
        assertNull(ThumbnailCache.download("", "t1", lib.videosDir))
        val video = Video("t1", "Gatos", "", thumb, 3, file.path, "", 1)
        // The same id is added twice, and only the later entry, titled "Gatos", may remain.
        lib.add(video.copy(title = "Velho"))
        lib.add(video)
        assertEquals(listOf(video), VideoLibrary(ctx).getAll().filter { it.id == "t1" })
        lib.remove("t1")
        // Removing the video must delete both its file and its thumbnail from disk.
        assertFalse(file.exists() || File(thumb).exists())
        assertTrue(VideoLibrary(ctx).getAll().none { it.id == "t1" })
    }
}
