package com.obroto.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Holds one key's note, frequency and colour; equality compares all three.
 */
private data class WhiteKeyDef(val note: String, val freq: Double, val color: Color)
