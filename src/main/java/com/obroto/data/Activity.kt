package com.obroto.data

import java.text.Normalizer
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

/**
 * Serve a faixa se o intervalo da atividade se sobrepõe ao da faixa
 * (fim exclusivo). Um item com `min == max` conta como um mês.
 */
fun Activity.servesBand(band: AgeBand): Boolean {
    // Raises max to at least min + 1, so min 6, max 6 covers month 6 only (6 to 7).
    val max = maxOf(maxMonths, minMonths + 1)
    // Half-open overlap. A band from 12 to 24 does not take an activity starting at 24, since 24 <
    // 24 is false.
    return minMonths < band.endMonths && max > band.startMonths
}

/** Chave de comparação de recursos — sem maiúsculas nem espaços repetidos. */
fun normalizeResource(raw: String): String =
    raw.trim().lowercase().replace(Regex("\\s+"), " ")

fun Activity.usesResource(resource: String): Boolean {
    val key = normalizeResource(resource)
    return resources.any { normalizeResource(it) == key }
}

/**
 * Recursos já em uso, deduplicados por chave normalizada e mantendo a grafia da
 * primeira ocorrência, para não aparecer "Arroz" ao lado de "arroz".
 */
fun List<Activity>.allResources(): List<String> {
    // Holds normalized keys. add returns false for a repeat, so only the first spelling survives.
    val seen = HashSet<String>()
    return flatMap { it.resources }
        .filter { it.isNotBlank() }
        .filter { seen.add(normalizeResource(it)) }
        .sortedBy { normalizeResource(it) }
}

/** Filtra por tipo, só as que servem a faixa etária e, se pedido, por recurso; null não filtra. */
fun List<Activity>.filterActivities(
    band: AgeBand?,
    type: ActivityType?,
    resource: String? = null,
): List<Activity> = filter { activity ->
    (type == null || activity.type == type)
        && (band == null || activity.servesBand(band))
        && (resource == null || activity.usesResource(resource))
}

/** "Arroz · Farinha · Macarrão" — ignora os recursos em branco. */
fun Activity.resourcesLabel(): String = resources
    .filter { it.isNotBlank() }
    .joinToString(" \u00b7 ")

/** Minúsculas e sem acentos, para pesquisar sem depender da grafia. */
fun foldForSearch(raw: String): String =
    Normalizer.normalize(raw.trim().lowercase(), Normalizer.Form.NFD)
        .replace(Regex("\\p{Mn}+"), "")

/** Cada palavra da pesquisa tem de aparecer no nome, notas, tipo ou recursos. */
fun List<Activity>.searchActivities(query: String): List<Activity> {
    // Splitting on a single space and dropping blanks absorbs repeated spaces. A blank query keeps
    // the whole list.
    val terms = foldForSearch(query).split(" ").filter { it.isNotBlank() }
    if (terms.isEmpty()) return this
    return filter { activity ->
        val haystack = foldForSearch(
            listOf(
                activity.name,
                activity.notes,
                activity.type.label,
                activity.resources.joinToString(" "),
            ).joinToString(" ")
        )
        // Substring match: "bola" also matches "bolinhas".
        terms.all { haystack.contains(it) }
    }
}

fun List<Activity>.sortActivities(sort: ActivitySort): List<Activity> = when (sort) {
    // Equal minMonths fall back to the name with case and accents removed.
    ActivitySort.IDADE -> sortedWith(compareBy({ it.minMonths }, { foldForSearch(it.name) }))
    ActivitySort.NOME -> sortedBy { foldForSearch(it.name) }
    ActivitySort.RECENTES -> sortedWith(
        compareByDescending<Activity> { it.createdAtMillis }.thenBy { foldForSearch(it.name) }
    )
}

/** "6 a 14 meses", ou "24 meses +" quando vai até aos 72 meses ou mais. */
fun Activity.ageLabel(): String =
    if (maxMonths >= 72) "${minMonths} meses +" else "${minMonths} a ${maxMonths} meses"
