/*
 * Shows a scrollable list of six game cards under a top app bar titled "Jogos", and each card
 * opens its game through a callback the caller passes in. GamesScreen pairs each callback with
 * fixed text, emoji and colours in a GameEntry. It then hands each entry to GameCard, which lays
 * it out as one clickable row. The only state kept is the remembered scroll state of the list.
 */
package com.obroto.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obroto.ui.theme.AppColors

/**
 * Holds everything one card needs: its texts, its three colours and the navigation callback that a
 * tap on the card runs.
 */
private data class GameEntry(
    val emoji:         String,
    val title:         String,
    val subtitle:      String,
    val trailing:      String,
    val background:    Color,
    val titleColor:    Color,
    val subtitleColor: Color,
    val onClick:       () -> Unit
)

/**
 * The six callbacks are only stored in the entries; none runs until its card is tapped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GamesScreen(
    onNavigateAnimals:    () -> Unit,
    onNavigateNumbers:    () -> Unit,
    onNavigateVogais:     () -> Unit,
    onNavigatePiano:      () -> Unit,
    onNavigateXilofone:   () -> Unit,
    onNavigateMicrofone:  () -> Unit
) {
    /**
     * The order of this list is the order on screen, top to bottom.
     */
    val games = listOf(
        GameEntry("🐾", "Sons dos Animais", "Toca e ouve os animais!", "🐄🐕🐈",
            Color(0xFFFFF3E0), Color(0xFF2C1810), Color(0xFF5D4037), onNavigateAnimals),
        GameEntry("🔢", "Números", "Toca e ouve os números!", "1️⃣2️⃣3️⃣",
            Color(0xFFE3F2FD), Color(0xFF0D2C4A), Color(0xFF37576E), onNavigateNumbers),
        GameEntry("🔤", "Vogais", "Toca e ouve as vogais!", "AEIOU",
            Color(0xFFFFF9E0), Color(0xFF5D4A00), Color(0xFF8A7000), onNavigateVogais),
        GameEntry("🎹", "Piano", "Toca as teclas e faz música!", "🎶",
            Color(0xFFF3E5F5), Color(0xFF4A148C), Color(0xFF6A1B9A), onNavigatePiano),
        GameEntry("🎵", "Xilofone", "Bate nas barras coloridas!", "🌈",
            Color(0xFFFFEBEE), Color(0xFFB71C1C), Color(0xFFC62828), onNavigateXilofone),
        GameEntry("🎤", "Microfone", "Canta e ouve a tua voz!", "🔊",
            Color(0xFFEDE7F6), Color(0xFF311B92), Color(0xFF4527A0), onNavigateMicrofone)
    )

    /**
     * The Scaffold's inner padding goes on the LazyColumn below, so the first card starts beneath
     * the top bar rather than under it.
     */
    Scaffold(
        topBar         = { TopAppBar(title = { Text("Jogos") }) },
        containerColor = AppColors.background
    ) { padding ->
        LazyColumn(
            modifier            = Modifier.fillMaxSize().padding(padding),
            state               = remember { LazyListState() },
            contentPadding      = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Titles act as item keys, so each title must stay unique, since Compose rejects
            // duplicate keys in a lazy list.
            items(games, key = { it.title }) { game ->
                GameCard(game)
            }
        }
    }
}

@Composable
private fun GameCard(game: GameEntry) {
    // Passing onClick makes the whole card the tap target, so a tap anywhere on it runs the
    // entry's callback.
    Card(
        onClick  = game.onClick,
        modifier = Modifier.fillMaxWidth(),
        shape    = RoundedCornerShape(16.dp),
        colors   = CardDefaults.cardColors(containerColor = game.background)
    ) {
        Row(
            modifier          = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(game.emoji, fontSize = 36.sp)
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the texts all the width left after the emoji, spacer and trailing
            // text, which pushes the trailing text to the right edge.
            Column(Modifier.weight(1f)) {
                Text(game.title,   color = game.titleColor,
                     fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text(game.subtitle, color = game.subtitleColor, fontSize = 13.sp)
            }
            // No colour is passed here, so this text takes the content colour that the Card
            // provides.
            Text(game.trailing, fontSize = 20.sp)
        }
    }
}
