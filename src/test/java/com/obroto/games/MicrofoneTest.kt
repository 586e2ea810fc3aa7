package com.obroto.games

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.obroto.ui.screens.MicrophoneScreen
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1200dp", shadows = [TrackSpy::class])
class MicrofoneTest {
    @get:Rule val compose = createComposeRule()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun parrotRepeatsASpokenTurnAtTheChosenPitch() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.RECORD_AUDIO)
        // "olá Nina" (espeak-ng -v pt -s 130 -p 60): 16 kHz mono 16-bit wav, 44-byte header
        val b = javaClass.getResourceAsStream("/fala.wav")!!.readBytes()
        val speech = ShortArray((b.size - 44) / 2) {
            ((b[44 + 2 * it].toInt() and 0xff) or (b[45 + 2 * it].toInt() shl 8)).toShort()
        }
        // 1 s of quiet, the words, 0.8 s of quiet (the turn closes), the words again while the
        // echo plays (to be ignored), then quiet
        val mic = ShortArray(16000) + speech + ShortArray(12800) + speech
        val talk = AtomicBoolean(false)
        val pos = AtomicInteger()
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(a: ShortArray, off: Int, size: Int, blocking: Boolean): Int {
                    Thread.sleep(16) // a real read blocks for the block's 32 ms
                    for (i in off until off + size) a[i] = if (talk.get()) mic.getOrElse(pos.getAndIncrement()) { 0 } else 0
                    return size
                }
            }
        }
        TrackSpy.played.clear()
        compose.setContent { MicrophoneScreen {} }
        compose.onNodeWithText("Fala, Nina! 👂").assertExists()
        compose.onNodeWithText("🐻").performClick()
        talk.set(true)

        compose.waitUntil(10_000) { shown("Olha o que disseste! 🎶") && TrackSpy.played.isNotEmpty() }
        val clip = TrackSpy.played.single()
        assertEquals(11200, clip.rate) // 16000 Hz × 0.7
        assertTrue(clip.pcm.size in speech.size / 2..speech.size + 8000)
        compose.waitUntil(10_000) { shown("Fala, Nina! 👂") }
        // what it heard while repeating is not a turn, even 1 s of quiet later
        compose.waitUntil(10_000) { pos.get() > mic.size + 16000 }
        assertEquals(1, TrackSpy.played.size)
    }
}
