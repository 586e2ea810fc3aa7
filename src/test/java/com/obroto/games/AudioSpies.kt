package com.obroto.games

import android.media.AudioTrack
import android.media.SoundPool
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowSoundPool

/** A clip an AudioTrack played: its sample rate and the PCM written to it. */
class Played(val rate: Int, val pcm: ShortArray)

/**
 * Robolectric's AudioTrack drops short[] writes (returns 0, so a MODE_STATIC track can't play):
 * this shadow takes them and records each clip that reaches play().
 */
@Implements(AudioTrack::class)
class TrackSpy : ShadowAudioTrack() {
    @RealObject lateinit var track: AudioTrack
    private var pcm = ShortArray(0)

    @Implementation
    protected fun native_write_short(data: ShortArray, off: Int, size: Int, format: Int, blocking: Boolean): Int {
        pcm = data.copyOfRange(off, off + size)
        return size
    }

    @Implementation
    override fun play() {
        super.play()
        played.add(Played(track.sampleRate, pcm))
    }

    companion object { val played = CopyOnWriteArrayList<Played>() }
}

/** Keeps the last SoundPool's shadow, since the screen's pool is private. */
@Implements(SoundPool::class)
class PoolSpy : ShadowSoundPool() {
    init { last = this }
    companion object { @Volatile var last: PoolSpy? = null }
}
