/*
 * Synthesizes a struck-bar tone for each frequency as 16-bit mono PCM and plays each note on a
 * pooled thread through a static AudioTrack. pcmFor builds and caches samples under the object's
 * lock, so preload and play share one cache. After release, play calls are dropped silently.
 */
package com.obroto.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sin

class XylophoneSoundPlayer {

    private val sampleRate = 44100
    private val durationSec = 0.9

    // Cache PCM por nota. Frequência Double truncada pra Int como chave
    // do mapa.
    private val pcmCache = HashMap<Int, ShortArray>()

    // sobe até 8 vozes simultaneamente.
    private val executor: ExecutorService = Executors.newFixedThreadPool(8)

    @Synchronized
    private fun pcmFor(freq: Double): ShortArray {
        // Truncation makes frequencies within the same whole hertz share a buffer, e.g. 440.2 and
        // 440.9 both use key 440.
        val key = freq.toInt()
        pcmCache[key]?.let { return it }

        // 44100 × 0.9 gives 39690 samples per note.
        val numSamples = (sampleRate * durationSec).toInt()
        val pcm = ShortArray(numSamples)

        // Parciais inarmônicos da barra: f·1, f·3.0, f·6.0.
        val ratios = doubleArrayOf(1.0, 3.0, 6.0)
        // Pesos: fundamental manda, parciais altos mais fracos.
        val weights = doubleArrayOf(1.0, 0.35, 0.12)
        // Dividing by this sum of 1.47 keeps the mixed partials within -1..1.
        val totalW = weights.sum()

        // 44100 × 0.002 gives an 88-sample linear ramp.
        val attackSamples = (sampleRate * 0.002).toInt() // 2ms de ataque

        for (i in 0 until numSamples) {
            val t = i.toDouble() / sampleRate

            // ataque seco + decaimento exponencial rápido
            var sample = 0.0
            for (h in ratios.indices) {
                sample += weights[h] * sin(2.0 * PI * freq * ratios[h] * t)
            }
            sample /= totalW

            val envelope = if (i < attackSamples) {
                i.toDouble() / attackSamples
            } else {
                // decay mais agressivo que o piano (-6.0 vs -3.0)
                exp(-6.0 * t)
            }

            // The 0.6 factor caps the magnitude near 19660, so toShort never wraps.
            val out = (0.6 * (sample * envelope * Short.MAX_VALUE)).toInt()
                .toShort()
            pcm[i] = out
        }

        pcmCache[key] = pcm
        return pcm
    }

    fun preload(frequencies: List<Double>) {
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
                // The sleep is 900 ms plus 50 ms and holds a pool thread, so at most 8 notes sound
                // together and further notes wait in the queue.
                Thread.sleep(pcm.size * 1000L / sampleRate + 50)
            } catch (_: InterruptedException) {
                // shutdownNow interrupts this sleep; finally still releases the track.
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
        synchronized(this) { pcmCache.clear() }
    }
}
