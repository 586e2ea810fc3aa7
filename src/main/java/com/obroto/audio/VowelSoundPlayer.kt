package com.obroto.audio

import android.content.Context
import android.speech.tts.TextToSpeech
import android.util.Log
import java.util.Locale

/**
 * Reproduz vogais sintéticas via TextToSpeech (engine nativo do Android).
 *
 * Sem fallback: se o engine não está pronto, log de warning e ignora a
 * chamada (não toca nada).
 */
class VowelSoundPlayer(context: Context) {

    private var tts: TextToSpeech? = null
    private var ready = false

    init {
        // The callback arrives later; speak() before it runs is only logged.
        tts = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // força português de Portugal; cai pro português genérico se
                // faltar dado ou suporte pra pt-PT
                val langResult = tts?.setLanguage(Locale("pt", "PT"))
                if (langResult == TextToSpeech.LANG_MISSING_DATA ||
                    langResult == TextToSpeech.LANG_NOT_SUPPORTED
                ) {
                    // The fallback result is not checked; ready becomes true anyway.
                    tts?.setLanguage(Locale("pt"))
                }
                // velocidade um pouco abaixo do padrão
                tts?.setSpeechRate(0.9f)
                ready = true
            } else {
                Log.w("VowelSoundPlayer", "TTS init falhou: status=$status")
            }
        }
    }

    /** Toca a vogal `text` ('a', 'ê', 'i' etc.) — no-op se o engine não está pronto. */
    fun speak(text: String) {
        if (!ready) {
            Log.w("VowelSoundPlayer", "TTS ainda não está pronto — ignorado: $text")
            return
        }
        // QUEUE_FLUSH cuts off a vowel still playing. The text doubles as the utterance id.
        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, text)
    }

    fun release() {
        // ready stays true, but with tts null speak() does nothing.
        tts?.stop()
        tts?.shutdown()
        tts = null
    }
}
