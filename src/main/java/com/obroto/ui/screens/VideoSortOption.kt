/*
 * Sort choices for a video list, each carrying its display label text.
 */
package com.obroto.ui.screens

enum class VideoSortOption(val label: String) {
    RECENTES("Mais recentes"), ANTIGOS("Mais antigos"), NOME_AZ("Nome (A-Z)"), NOME_ZA("Nome (Z-A)")
}
