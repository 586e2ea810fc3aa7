package com.obroto.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * A note label paired with its frequency and display color.
 */
private data class BarDef(val note: String, val freq: Double, val color: Color)
