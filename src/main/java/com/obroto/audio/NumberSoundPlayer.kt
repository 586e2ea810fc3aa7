package com.obroto.audio

/** Os números dizem-se como as vogais: TextToSpeech em pt-PT ([VowelSoundPlayer]). */
typealias NumberSoundPlayer = VowelSoundPlayer
