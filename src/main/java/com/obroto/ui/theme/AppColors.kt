package com.obroto.ui.theme

import androidx.compose.ui.graphics.Color

/** Paleta da app: fundo claro, texto escuro, acento azul e vermelho para erros. */
object AppColors {
    val background = Color(0xFFF5F7FA)
    val surface = Color(0xFFFFFFFF)
    val onSurface = Color(0xFF1C2733)
    val onSurfaceMuted = Color(0xFF607080)
    val accent = Color(0xFF1E88E5)
    val accentSoft = Color(0xFFD6E9FB)
    val onAccent = Color(0xFFFFFFFF)
    val danger = Color(0xFFD32F2F)
}
