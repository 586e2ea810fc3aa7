package com.obroto.data

/** Formata segundos para relógio: `1:05`, `1:02:03`. */
fun formatDurationSeconds(seconds: Long): String {
    val h = seconds / 3600
    val m = (seconds % 3600) / 60
    val s = seconds % 60
    // For example, 3723 s gives "1:02:03" and 65 s gives "1:05".
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

/** Formata segundos em horas e minutos: `21h 29min`, `2h`, `45min`. */
fun formatDurationHoursMinutes(seconds: Long): String {
    // Leftover seconds are dropped, so 59 s gives "0min".
    val totalMinutes = seconds / 60
    val hours = totalMinutes / 60
    val minutes = totalMinutes % 60
    return when {
        hours > 0 && minutes > 0 -> "${hours}h ${minutes}min"
        hours > 0 -> "${hours}h"
        else -> "${minutes}min"
    }
}
