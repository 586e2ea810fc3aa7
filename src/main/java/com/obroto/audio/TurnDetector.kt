package com.obroto.audio

/**
 * Divisor de turnos de fala: colhe a fala entre um gatilho de início e um
 * silêncio prolongado, com um telhado duro de duração. Devolve cada turno
 * como ShortArray PCM 16-bit mono.
 *
 * Event-driven: cada bloco do mic entra em feed() e o turno só sai quando
 * fecha.
 *
 * Os limiares vêm de um piso EMA do ruído de fundo × fator, limitados pelos
 * níveis absolutos. voicedMin separa som sonoro de ruído (voicing) e a
 * confirmação por onsetBlocks recusa picos de transiente. Dentro do turno,
 * trechos quietos são atenuados por gateGain e picos muito acima da média
 * da voz por bumpGain.
 */
public class TurnDetector(
    private val sampleRate: Int,
    private val startLevel: Float = 0.08f, // mínimo absoluto do limiar de abertura
    private val silenceLevel: Float = 0.05f, // mínimo absoluto do limiar de silêncio
    private val startFactor: Float = 3.0f, // abre: piso EMA × fator, entre startLevel e maxStart
    private val silenceFactor: Float = 1.5f, // fecha: piso EMA × fator, no mínimo silenceLevel
    private val maxStart: Float = 0.5f, // teto do limiar de abertura
    private val voicedMin: Float = 0.6f, // voicing mínimo pra contar como voz
    private val onsetBlocks: Int = 3, // blocos sonoros contínuos pra confirmar o abrir
    private val gateGain: Float = 0.25f, // trechos quietos do turno recebem esse peso
    private val bumpGain: Float = 0.2f, // pico brusco muito acima da média → peso mínimo
    private val bumpFactor: Float = 2.0f, // × nível médio dos blocos com voz
    private val smoothMs: Int = 8, // rampa (EMA) sob as bordas do ganho
    private val silenceMs: Int = 800, // silêncio contínuo = fim
    private val minMs: Int = 250, // clipe com menos voz que isso é descartado (ruído)
    private val maxMs: Int = 10000, // telhado duro: fecha o turno à força
    preRollMs: Int = 200,
    warmupMs: Int = 1000, // começo sem gatilho (estabiliza o piso)
) {
    private class Block(val from: Int, val level: Float, val loud: Boolean, val voiced: Boolean)

    /**
     * Counted in samples, not blocks: 44100 Hz × 1000 ms = 44100 samples.
     */
    private var warmupLeft = sampleRate * warmupMs / 1000
    private var floor = 0f
    private val preRoll = ArrayDeque<Short>()
    private val preRollMax = sampleRate * preRollMs / 1000

    private var onset = 0 // blocos sonoros consecutivos antes do gatilho
    private var clip: ArrayList<Short>? = null
    private val blocks = ArrayList<Block>() // level/loud/voiced por bloco
    private var silenceAt = silenceLevel
    private var silentFrames = 0
    private var voicedFrames = 0

    /**
     * Floor 0.02 × 3 = 0.06 is raised to 0.08. Floor 0.2 gives 0.6, which is capped at 0.5.
     */
    private fun startAt(): Float = (floor * startFactor).coerceIn(startLevel, maxStart)

    private fun keepPreRoll(buf: ShortArray, n: Int) {
        for (i in 0 until n) preRoll.addLast(buf[i])
        while (preRoll.size > preRollMax) preRoll.removeFirst()
    }

    /** Alimenta um bloco do mic; devolve um turno completo quando um fecha, senão null. */
    fun feed(buf: ShortArray, n: Int, level: Float): ShortArray? {
        val c = clip
        if (c == null) {
            // aquecimento: só estima o piso, sem gatilho
            if (warmupLeft > 0) {
                warmupLeft -= n
                floor += (level - floor) * 0.2f
                keepPreRoll(buf, n)
                return null
            }
            // à espreita: pré-roll contínuo, gatilho sustentado
            val loudEnough = level >= startAt() && voicing(buf, n, sampleRate) >= voicedMin
            // Any block that fails resets the count, so onsetBlocks must be consecutive.
            onset = if (loudEnough) onset + 1 else 0
            if (loudEnough) {
                // Confirming blocks go into the pre-roll, so they become the start of the clip.
                keepPreRoll(buf, n)
                if (onset >= onsetBlocks) {
                    // limiar de silêncio fixado com o piso de agora,
                    // medido no ruído de fundo, nunca em voz colhida
                    silenceAt = maxOf(silenceLevel, floor * silenceFactor)
                    // If preRollMs is smaller than the confirming blocks, their oldest samples
                    // have already been dropped.
                    clip = ArrayList<Short>(sampleRate * 2)
                        .also { for (s in preRoll) it.add(s) }
                    preRoll.clear()
                    onset = 0
                    silentFrames = 0
                    // Credits the confirming blocks as voice, assuming each had n samples.
                    voicedFrames = n * onsetBlocks
                    blocks.clear()
                }
            } else {
                // abaixo do gatilho: piso desce rápido, sobe devagar
                if (level < startAt()) {
                    // Alpha 0.2 going down and 0.01 going up.
                    floor += (level - floor) * if (level < floor) 0.2f else 0.01f
                }
                keepPreRoll(buf, n)
            }
            return null
        }

        // dentro do turno: silêncio relativo ao limiar fixado na abertura
        val armed = level >= silenceAt
        val voiced = armed && voicing(buf, n, sampleRate) >= voicedMin
        blocks.add(Block(c.size, level, armed, voiced))
        for (i in 0 until n) c.add(buf[i])
        voicedFrames += if (voiced) n else 0
        // A loud but unvoiced block also counts toward the closing silence.
        silentFrames = if (voiced) 0 else silentFrames + n
        // 10000 ms at 44100 Hz = 441000 samples, including the pre-roll.
        val forced = c.size >= maxMs * sampleRate / 1000 // telhado duro: fecha agora
        val closed = silentFrames >= silenceMs * sampleRate / 1000 || forced

        if (!closed) return null

        // Cleared before the discard check, so a rejected turn also returns to listening. The
        // floor was not updated during the turn.
        clip = null
        if (voicedFrames < sampleRate * minMs / 1000) return null // voz curta demais: descarta
        // fecho natural: descarta o silêncio do fim.
        // Fecho à força (maxMs): mantém o material todo.
        val keep = if (forced) c.size else c.size - silentFrames
        val out = ShortArray(keep) { c[it] }

        // ganho por bloco; a referência é o nível médio dos blocos com voz
        // do próprio turno
        val voicedLevels = blocks.filter { it.voiced }.map { it.level }
        // If no block is voiced, the average is NaN, so the bump test below never matches.
        val ref = voicedLevels.average().toFloat()
        // PASSE 1 — alvo de ganho por bloco, sem rampa
        val wanted = FloatArray(out.size) { 1f }
        blocks.forEachIndexed { i, b ->
            val g = when {
                b.voiced -> 1f
                !b.loud -> gateGain // quieto de verdade: atenuado
                b.level >= ref * bumpFactor -> bumpGain // mais forte que a voz: pico
                else -> 1f // alto mas sem voicing: ganho cheio
            }
            // Blocks past the kept length are clipped to out.size. Pre-roll samples before
            // blocks[0].from keep gain 1.
            val end = minOf(blocks.getOrNull(i + 1)?.from ?: out.size, out.size)
            for (j in b.from until end) wanted[j] = g
        }
        // PASSE 2 — rampa EMA de smoothMs sobre o alvo marcado
        val alpha = 1f / (sampleRate * smoothMs / 1000f)
        var gain = 1f
        for (i in out.indices) {
            gain += (wanted[i] - gain) * alpha
            // With the default gains (all ≤ 1), the product stays within 16 bits.
            out[i] = (out[i] * gain).toInt().toShort()
        }
        return out
    }
}
