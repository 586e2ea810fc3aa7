/*
 * Defines the animals, each with a name, emoji, sound text, raw sound resource and background
 * colour.
 */
package com.obroto.data

import androidx.compose.ui.graphics.Color
import com.obroto.R

data class Animal(val id: String, val name: String, val emoji: String, val onomatopoeia: String, val soundRes: Int, val bgColor: Color)

/**
 * Ids are all distinct, and every colour literal starts with 0xFF, so all colours are fully
 * opaque.
 */
val ALL_ANIMALS = listOf(
    Animal("cow", "Vaca", "🐄", "Muuu", R.raw.cow, Color(0xFFFFD6A5)),
    Animal("dog", "Cão", "🐕", "Ão ão", R.raw.dog, Color(0xFFCDB4DB)),
    Animal("cat", "Gato", "🐈", "Miau", R.raw.cat, Color(0xFFFFC8DD)),
    Animal("sheep", "Ovelha", "🐑", "Méée", R.raw.sheep, Color(0xFFBDE0FE)),
    Animal("duck", "Pato", "🦆", "Quack quack", R.raw.duck, Color(0xFFFCF6BD)),
    Animal("rooster", "Galo", "🐓", "Cocorococó", R.raw.rooster, Color(0xFFFFADAD)),
)
