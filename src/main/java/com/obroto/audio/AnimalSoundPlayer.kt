package com.obroto.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

/** Sons curtos dos animais num SoundPool, carregados por id do animal. */
class AnimalSoundPlayer(context: Context) {
    private val context = context.applicationContext
    private val pool = SoundPool.Builder()
        .setMaxStreams(4)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()
    private val soundIds = HashMap<String, Int>()

    fun load(id: String, resId: Int) {
        soundIds[id] = pool.load(context, resId, 1)
    }

    /** Um id que não foi carregado não toca nada. */
    fun play(id: String) {
        soundIds[id]?.let { pool.play(it, 1f, 1f, 1, 0, 1f) }
    }

    fun release() {
        soundIds.clear()
        pool.release()
    }
}
