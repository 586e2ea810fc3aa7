/*
 * Holds the fixed digits zero to nine, each paired with its Portuguese word and a background
 * colour for display.
 */
package com.obroto.data

import androidx.compose.ui.graphics.Color

data class NumberItem(
    val id: String,
    val digit: String,
    val word: String,
    val bgColor: Color
)

/**
 * Ordered by digit, so each item's index equals its digit, and id and digit hold the same text.
 */
val ALL_NUMBERS = listOf(
    NumberItem("0", "0",  "Zero",   Color(0xFFD8B4FE)),
    NumberItem("1", "1",  "Um",     Color(0xFFFFD6A5)),
    NumberItem("2", "2",  "Dois",   Color(0xFFCDB4DB)),
    NumberItem("3", "3",  "Três",   Color(0xFFFFC8DD)),
    NumberItem("4", "4",  "Quatro", Color(0xFFBDE0FE)),
    NumberItem("5", "5",  "Cinco",  Color(0xFFFCF6BD)),
    NumberItem("6", "6",  "Seis",   Color(0xFFFFADAD)),
    NumberItem("7", "7",  "Sete",   Color(0xFFA0E7E5)),
    NumberItem("8", "8",  "Oito",   Color(0xFFB4F8C8)),
    NumberItem("9", "9",  "Nove",   Color(0xFFFBE7C6)),
)
