package com.obroto.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import kotlin.math.exp
import kotlin.math.sin

class PianoSoundPlayer {

    private val sampleRate = 44100
    private val durationSec = 1.2 // decaimento exponencial longo

    // Cache PCM por nota. A frequência é Double, truncada pra Int
    // pra usar como chave do mapa.
    private val pcmCache = HashMap<Int, ShortArray>()

    // sobe até 8 vozes simultaneamente.
    private val executor: ExecutorService = Executors.newFixedThreadPool(8)

    /**
     * The cache is a plain HashMap shared by the pool threads and release(), so all access goes
     * through this lock.
     */
    @Synchronized
    private fun pcmFor(freq: Double): ShortArray {
        // 261.63 and 261.9 share key 261, so both get whichever PCM was generated first.
        val key = freq.toInt()
        pcmCache[key]?.let { return it }

        // 44100 × 1.2 = 52920 samples.
        val numSamples = (sampleRate * durationSec).toInt()
        val pcm = ShortArray(numSamples)

        // pesos dos parciais: fundamental, 2º e 3º harmônicos
        val weights = doubleArrayOf(1.0, 0.5, 0.25)
        val totalW = weights.sum()

        val attackSamples = (sampleRate * 0.005).toInt() // 5ms de ataque

        for (i in 0 until numSamples) {
            val t = i.toDouble() / sampleRate

            // frequências reais = múltiplos inteiros da fundamental
            var sample = 0.0
            for (h in weights.indices) {
                sample += weights[h] * sin(2.0 * Math.PI * freq * (h + 1) * t)
            }
            // The weights sum to 1.75, so the mix stays within ±1 and the 0.6 scale below never
            // wraps the Short.
            sample /= totalW

            val envelope = if (i < attackSamples) {
                i.toDouble() / attackSamples
            } else {
                // The attack ends at sample 220. At the end of the clip exp(-3.6) ≈ 0.027.
                exp(-3.0 * t)
            }

            val out = (0.6 * (sample * envelope * Short.MAX_VALUE)).toInt()
                .toShort()
            pcm[i] = out
        }

        pcmCache[key] = pcm
        return pcm
    }

    // Prepara os PCMs das frequências antes da primeira nota tocar. Sem
    // isso, a primeira nota de cada frequência pagaria o custo de geração
    // na própria thread do play.
    fun preload(frequencies: List<Double>) {
        // Generation runs on the same pool and holds one of the 8 voice threads while it works.
        executor.execute {
            frequencies.forEach { pcmFor(it) }
        }
    }

    fun play(freq: Double) {
        // play leve: ExecutorService já existe
        if (!executor.isShutdown) {
            try {
        executor.execute {
            val pcm = pcmFor(freq)

            val audioTrack = AudioTrack(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
                AudioFormat.Builder()
                    .setSampleRate(sampleRate)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build(),
                pcm.size * 2,
                AudioTrack.MODE_STATIC,
                AudioManager.AUDIO_SESSION_ID_GENERATE
            )

            try {
                audioTrack.write(pcm, 0, pcm.size)
                audioTrack.play()
                // Blocks for the clip length (1200 ms) plus 50 ms before release, so the note is
                // not cut short.
                Thread.sleep(pcm.size * 1000L / sampleRate + 50)
            } catch (_: InterruptedException) {
                // Restores the flag set by shutdownNow. The finally block still frees the track.
                Thread.currentThread().interrupt()
            } finally {
                audioTrack.release()
            }
        }
            } catch (_: RejectedExecutionException) {
                // pool já fechado: silêncio
            }
        }
    }

    fun release() {
        // fecha o pool (pra não vazar thread) e zera o cache
            executor.shutdownNow()
        // Taken under the same lock as pcmFor, so no generation writes into the map during clear.
        synchronized(this) { pcmCache.clear() }
    }
}
