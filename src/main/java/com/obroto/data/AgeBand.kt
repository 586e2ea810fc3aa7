/*
 * Age bands in months; neighbouring bands share a boundary, and the last band is open-ended
 * through Int.MAX_VALUE.
 */
package com.obroto.data

enum class AgeBand(val label: String, val startMonths: Int, val endMonths: Int) {
    B0_6("0-6 m", 0, 6),
    B6_12("6-12 m", 6, 12),
    B12_24("1-2 anos", 12, 24),
    B24_36("2-3 anos", 24, 36),
    B36_PLUS("3 anos +", 36, Int.MAX_VALUE),
}
