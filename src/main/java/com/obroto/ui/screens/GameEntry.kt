package com.obroto.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * Display data for one game row, plus its tap action.
 */
private data class GameEntry(
    val emoji: String,
    val title: String,
    val subtitle: String,
    val trailing: String,
    val background: Color,
    val titleColor: Color,
    val subtitleColor: Color,
    val onClick: () -> Unit,
)
