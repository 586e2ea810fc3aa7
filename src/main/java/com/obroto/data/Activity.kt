package com.obroto.data

import kotlinx.serialization.Serializable

/**
 * A single activity with its suitable age range in months.
 */
@Serializable
data class Activity(
    val id: String,
    val name: String,
    val type: ActivityType,
    val minMonths: Int,
    val maxMonths: Int,
    val notes: String = "",
    val resources: List<String> = emptyList(),
    val photoPath: String? = null,
    val createdAtMillis: Long = 0L
)
