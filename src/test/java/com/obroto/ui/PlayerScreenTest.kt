/*
 * Plays a list of ids through PlayerScreen and finds the PlayerView in the activity's view tree.
 * It checks that only ids present in VideoLibrary are queued, in the requested order. It also
 * checks that back leads out only after the PIN 123 and Exit.
 */
package com.obroto.ui

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.ui.PlayerView
import com.obroto.data.Video
import com.obroto.data.VideoLibrary
import com.obroto.ui.screens.PlayerScreen
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1200dp")
class PlayerScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Depth-first search of the view tree that returns the first PlayerView, or null if there is
     * none.
     */
    private fun View.playerView(): PlayerView? =
        this as? PlayerView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).playerView() } }

    @Test
    fun playsTheKnownVideosInOrderAndExitsAfterThePin() {
        val lib = VideoLibrary(compose.activity.applicationContext)
        // Files are made for b, then a, and the uri list is reversed to a, b to match the order
        // PlayerScreen is given.
        val uris = listOf("b", "a").map { id ->
            val f = File("stubs/videosite/clip.mp4").copyTo(File(lib.videosDir, "$id.mp4"), overwrite = true)
            runBlocking { lib.add(Video(id, id, "", null, 3, f.absolutePath, "", 0)) }
            "file://${f.absolutePath}"
        }.reversed()
        var exits = 0
        // "zz" is not in the library, so only two media items are expected.
        compose.setContent { PlayerScreen(listOf("a", "b", "zz"), onExit = { exits++ }) }
        // The wait ends when the player holds exactly 2 items, which shows the unknown id was
        // skipped.
        compose.waitUntil(10_000) { compose.activity.window.decorView.playerView()?.player?.mediaItemCount == 2 }
        val player = compose.activity.window.decorView.playerView()!!.player!!
        assertEquals(uris, (0..1).map { player.getMediaItemAt(it).localConfiguration!!.uri.toString() })

        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // Back alone does not call onExit; the PIN and Exit are still required.
        assertEquals(0, exits)
        "123".forEach { compose.onNodeWithText("$it").performClick() }
        compose.onNodeWithText("Exit").performClick()
        assertEquals(1, exits)
    }
}
