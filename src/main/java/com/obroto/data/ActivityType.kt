/*
 * Activity categories, each with a display label and emoji, serializable with
 * kotlinx.serialization.
 */
package com.obroto.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ActivityType(val label: String, val emoji: String) {
    /**
     * The SerialName values are what gets stored, so constants can be renamed freely, but changing
     * these values breaks decoding of saved data.
     */
    @SerialName("motora_grossa") MOTORA_GROSSA("Motora grossa", "🤸"),
    @SerialName("motricidade_fina") MOTRICIDADE_FINA("Motricidade fina", "✋"),
    @SerialName("sensorial") SENSORIAL("Sensorial", "🌈"),
    @SerialName("linguagem") LINGUAGEM("Linguagem", "🗣️"),
    @SerialName("musica") MUSICA("Música", "🎵"),
    @SerialName("social") SOCIAL("Imitação e social", "🫂"),
    @SerialName("causa_efeito") CAUSA_EFEITO("Causa e efeito", "🧩"),
    @SerialName("ar_livre") AR_LIVRE("Ar livre", "🌳"),
}
