package com.obroto.data

import androidx.compose.ui.graphics.Color

/**
 * soundRes holds a raw resource id such as R.raw.cow, not a path.
 */
data class Animal(val id: String, val name: String, val emoji: String, val onomatopoeia: String, val soundRes: Int, val bgColor: Color)
