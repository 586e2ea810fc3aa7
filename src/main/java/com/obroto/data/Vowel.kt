package com.obroto.data

import androidx.compose.ui.graphics.Color

/** `sound` is the text handed to TextToSpeech for the vowel. */
data class Vowel(
    val letter: String,
    val sound: String,
    val bgColor: Color
)

val ALL_VOWELS = listOf(
    Vowel("A", "a", Color(0xFFFFD6A5)),
    Vowel("E", "ê", Color(0xFFCDB4DB)),
    Vowel("I", "i", Color(0xFFFFC8DD)),
    Vowel("O", "ó", Color(0xFFBDE0FE)),
    Vowel("U", "u", Color(0xFFB4F8C8)),
)
