package com.obroto.audio

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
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

/**
 * O papagaio: escuta o microfone numa thread própria, corta cada turno de fala
 * ([TurnDetector]) e repete-o uma vez no tom escolhido. Enquanto repete, os
 * blocos do microfone são lidos e deitados fora (não se ouve a si próprio).
 */
class ParrotMic(
    ctx: Context,
    private val onLevel: (Float) -> Unit,
    private val onRepeat: (Boolean) -> Unit,
) {
    private val sampleRate = 16000
    private val blockSize = 512 // 32 ms a 16 kHz
    private val main = Handler(Looper.getMainLooper())

    // 1.6 agudo 🐭, 1.0 meio 🙂, 0.7 grave 🐻: a taxa de reprodução sobe ou desce com ele.
    @Volatile private var pitch = 1f
    @Volatile private var running = false
    private var thread: Thread? = null

    fun setPitch(f: Float) { pitch = f }

    fun start() {
        if (running) return
        running = true
        thread = Thread(::loop, "ParrotMic").also { it.start() }
    }

    fun stop() {
        // A thread acaba no bloco seguinte e liberta o AudioRecord/AudioTrack ao sair.
        running = false
        thread = null
    }

    // The screen only builds the mic once RECORD_AUDIO is granted.
    @SuppressLint("MissingPermission")
    private fun loop() {
        val minBuf = AudioRecord.getMinBufferSize(
            sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, maxOf(minBuf, blockSize * 4)
        )
        val detector = TurnDetector(sampleRate)
        val buf = ShortArray(blockSize)
        var track: AudioTrack? = null
        var playUntil = 0L
        try {
            if (record.state != AudioRecord.STATE_INITIALIZED) return
            record.startRecording()
            while (running) {
                val n = record.read(buf, 0, blockSize)
                if (n <= 0) break // erro do microfone: pára de escutar
                var sum = 0.0
                for (i in 0 until n) sum += buf[i].toDouble() * buf[i]
                val level = (sqrt(sum / n) / 32768.0).toFloat()
                main.post { onLevel(level) }

                // A repetir: o bloco é lido mas ignorado até o clip acabar.
                if (track != null) {
                    if (System.currentTimeMillis() < playUntil) continue
                    track.release()
                    track = null
                    main.post { onRepeat(false) }
                }
                val turn = detector.feed(buf, n, level) ?: continue
                val clip = normalize(turn)
                val rate = (sampleRate * pitch).toInt()
                main.post { onRepeat(true) }
                track = play(clip, rate)
                // Duração à taxa tocada, mais uma margem curta como no piano.
                playUntil = System.currentTimeMillis() + clip.size * 1000L / rate + 50
            }
        } finally {
            if (track != null) main.post { onRepeat(false) }
            track?.release()
            record.release()
        }
    }

    private fun play(clip: ShortArray, rate: Int): AudioTrack {
        val t = AudioTrack(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build(),
            AudioFormat.Builder()
                .setSampleRate(rate)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .build(),
            clip.size * 2,
            AudioTrack.MODE_STATIC,
            AudioManager.AUDIO_SESSION_ID_GENERATE
        )
        t.write(clip, 0, clip.size)
        t.play()
        return t
    }
}
