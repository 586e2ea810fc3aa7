package com.obroto.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** Aba da navegação: rótulo e ícone */
internal data class TabItem(val label: String, val icon: ImageVector)
