package com.obroto.audio

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Grau de sonoridade do bloco: a maior autocorrelação normalizada entre os
 * atrasos de sampleRate/600 e sampleRate/100 amostras (limitado a n/2).
 */
fun voicing(buf: ShortArray, n: Int, sampleRate: Int): Float {
    val minLag = maxOf(1, sampleRate / 600)
    // Capping the lag at n/2 makes every lag compare at least half the block. At 44100 Hz the lags
    // run 73..441. If n/2 < minLag the loop is empty and the result is 0.
    val maxLag = minOf(sampleRate / 100, n / 2)
    var best = 0.0
    for (lag in minLag..maxLag) {
        var xy = 0.0
        var xx = 0.0
        var yy = 0.0
        for (i in 0 until n - lag) {
            val a = buf[i].toDouble()
            val b = buf[i + lag].toDouble()
            xy += a * b
            xx += a * a
            yy += b * b
        }
        if (xx > 0.0 && yy > 0.0) {
            val r = xy / sqrt(xx * yy)
            if (r > best) best = r
        }
    }
    return best.toFloat()
}

/**
 * Normaliza o clip até `peak` do fundo de escala, com ganho máximo `maxGain`.
 * Clip mudo volta como cópia.
 */
fun normalize(clip: ShortArray, peak: Float = 0.9f, maxGain: Float = 8f): ShortArray {
    val max = clip.maxOfOrNull { abs(it.toInt()) } ?: 0
    if (max == 0) return clip.copyOf()
    // For example, a peak of 1000 gives 0.9 × 32767 / 1000 ≈ 29.5, which is capped to 8.
    val gain = minOf(peak * 32767f / max, maxGain)
    return ShortArray(clip.size) { (clip[it] * gain).toInt().coerceIn(-32768, 32767).toShort() }
}

// PLACEHOLDER (to be written): the parrot's microphone loop.
class ParrotMic(ctx: android.content.Context, private val onLevel: (Float) -> Unit, private val onRepeat: (Boolean) -> Unit) {
    fun setPitch(f: Float) {}
    fun start() {}
    fun stop() {}
}
