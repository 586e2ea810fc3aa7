/*
 * Builds the app's navigation: a NavHost whose start destination is a tabbed home screen, plus
 * pushed destinations for the player, a playlist's detail, app info and six game screens.
 * AppNavGraph turns each route into a lambda and hands it to HomeContainer, which forwards the
 * lambdas to the tab screens, so those screens get callbacks rather than the controller. Switching
 * tabs changes only local saved state, not the route, so it adds no back stack entries. Each
 * pushed destination leaves through popBackStack, which returns to the screen below it.
 */
package com.obroto.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ChildCare
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.obroto.ui.screens.ActivitiesScreen
import com.obroto.ui.screens.AddVideoScreen
import com.obroto.ui.screens.AnimalsScreen
import com.obroto.ui.screens.AppInfoScreen
import com.obroto.ui.screens.GamesScreen
import com.obroto.ui.screens.LibraryScreen
import com.obroto.ui.screens.MicrophoneScreen
import com.obroto.ui.screens.NumbersScreen
import com.obroto.ui.screens.PianoScreen
import com.obroto.ui.screens.PlayerScreen
import com.obroto.ui.screens.PlaylistDetailScreen
import com.obroto.ui.screens.PlaylistsScreen
import com.obroto.ui.screens.VowelsScreen
import com.obroto.ui.screens.XylophoneScreen
import com.obroto.ui.theme.AppColors

/**
 * These values double as positions in HomeContainer's tabs list, because the bar uses each item's
 * index as its tab id; reordering either one without the other breaks the match.
 */
private const val TAB_VIDEOS = 0
private const val TAB_LISTAS = 1
private const val TAB_ADICIONAR = 2
private const val TAB_JOGOS = 3
private const val TAB_ATIVIDADES = 4

// ─── Nav host ────────────────────────────────────────────────────────────────

@Composable
fun AppNavGraph(nav: NavHostController, sharedUrl: String? = null) {
    // Routes.HOME is the start destination, so it sits at the bottom of the back stack, and every
    // other destination here returns to the screen below it by popping.
    NavHost(nav, startDestination = Routes.HOME) {
        composable(Routes.HOME) {
            HomeContainer(
                sharedUrl = sharedUrl,
                onPlayVideos = { ids -> nav.navigate(Routes.player(ids)) },
                onNavigateAnimals = { nav.navigate(Routes.ANIMALS) },
                onNavigateNumbers = { nav.navigate(Routes.NUMBERS) },
                onNavigateVogais = { nav.navigate(Routes.VOGAIS) },
                onNavigatePiano = { nav.navigate(Routes.PIANO) },
                onNavigateXilofone = { nav.navigate(Routes.XILOFONE) },
                onNavigateMicrofone = { nav.navigate(Routes.MICROFONE) },
                onOpenPlaylist = { id -> nav.navigate(Routes.playlistDetail(id)) },
                onOpenAppInfo = { nav.navigate(Routes.APP_INFO) },
            )
        }
        composable(Routes.APP_INFO) {
            AppInfoScreen(onBack = { nav.popBackStack() })
        }
        // If the "id" argument is absent, an empty string is passed on rather than null, so
        // PlaylistDetailScreen must handle "".
        composable(Routes.PLAYLIST_DETAIL, arguments = listOf(navArgument("id") { type = NavType.StringType })) { backStackEntry ->
            PlaylistDetailScreen(
                playlistId = backStackEntry.arguments?.getString("id") ?: "",
                onPlay = { ids -> nav.navigate(Routes.player(ids)) },
                onBack = { nav.popBackStack() },
            )
        }
        composable(Routes.ANIMALS) {
            AnimalsScreen(onBack = { nav.popBackStack() })
        }
        composable(Routes.NUMBERS) {
            NumbersScreen(onBack = { nav.popBackStack() })
        }
        composable(Routes.VOGAIS) {
            VowelsScreen(onBack = { nav.popBackStack() })
        }
        composable(Routes.PIANO) {
            PianoScreen(onBack = { nav.popBackStack() })
        }
        composable(Routes.XILOFONE) {
            XylophoneScreen(onBack = { nav.popBackStack() })
        }
        composable(Routes.MICROFONE) {
            MicrophoneScreen(onBack = { nav.popBackStack() })
        }
        // The "ids" argument defaults to an empty string, so opening the player without ids still
        // matches this route.
        composable(
            Routes.PLAYER,
            arguments = listOf(navArgument("ids") { defaultValue = "" })
        ) { backStackEntry ->
            val ids = backStackEntry.arguments?.getString("ids")
                ?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
            PlayerScreen(videoIds = ids, onExit = { nav.popBackStack() })
        }
    }
}

// ─── Home container — tabs ────────────────────────────────────────────────────

@Composable
private fun HomeContainer(
    sharedUrl: String?,
    onPlayVideos: (List<String>) -> Unit,
    onNavigateAnimals: () -> Unit,
    onNavigateNumbers: () -> Unit,
    onNavigateVogais: () -> Unit,
    onNavigatePiano: () -> Unit,
    onNavigateXilofone: () -> Unit,
    onNavigateMicrofone: () -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenAppInfo: () -> Unit,
) {
    // rememberSaveable keeps the chosen tab across configuration changes and when coming back from
    // a pushed destination, since navigation saves this entry's state.
    var selectedTab by rememberSaveable { mutableIntStateOf(TAB_VIDEOS) }

    // Rebuilt on every recomposition. Order must match the TAB_ constants, because the bar passes
    // each item's index as its tab id.
    val tabs = listOf(
        TabItem("Vídeos", Icons.Filled.VideoLibrary),
        TabItem("Listas", Icons.AutoMirrored.Filled.PlaylistPlay),
        TabItem("Adicionar", Icons.Filled.Add),
        TabItem("Jogos", Icons.Filled.SportsEsports),
        TabItem("Atividades", Icons.Filled.ChildCare),
    )

    // A URL shared into the app opens the "add video" tab.
    LaunchedEffect(sharedUrl) {
        // Keyed on sharedUrl, so the effect runs on first composition, whenever the URL changes,
        // and again each time HOME re-enters composition, such as after popping back to it. With a
        // non-blank URL it then forces the add tab once more. A null or blank URL leaves the
        // current tab alone.
        if (!sharedUrl.isNullOrBlank()) selectedTab = TAB_ADICIONAR
    }

    Column(Modifier.fillMaxSize()) {
        // weight(1f) gives the tab content all height left over after the bar has taken its own.
        Box(Modifier.weight(1f)) {
            when (selectedTab) {
                TAB_VIDEOS -> LibraryScreen(
                    onPlayVideos = onPlayVideos,
                    onOpenAppInfo = onOpenAppInfo,
                )
                // The playlist screen reports a whole playlist object; only its id goes into the
                // detail route.
                TAB_LISTAS -> PlaylistsScreen(
                    onOpenPlaylist = { p -> onOpenPlaylist(p.id) },
                )
                // A missing shared URL becomes an empty string.
                TAB_ADICIONAR -> AddVideoScreen(
                    intentUrl = sharedUrl ?: "",
                )
                TAB_JOGOS -> GamesScreen(
                    onNavigateAnimals = onNavigateAnimals,
                    onNavigateNumbers = onNavigateNumbers,
                    onNavigateVogais = onNavigateVogais,
                    onNavigatePiano = onNavigatePiano,
                    onNavigateXilofone = onNavigateXilofone,
                    onNavigateMicrofone = onNavigateMicrofone,
                )
                // Values outside 0 to 4 match no branch, so the content area stays empty. Only the
                // bar sets selectedTab, with a list index, or the effect, with TAB_ADICIONAR.
                TAB_ATIVIDADES -> ActivitiesScreen()
            }
        }

        NavigationBar(
            containerColor = AppColors.surface,
            tonalElevation = 0.dp,
        ) {
            // Clicking an item stores its index, which recomposes both the content branch above
            // and each item's selected flag.
            tabs.forEachIndexed { index, tab ->
                val selected = selectedTab == index
                // The icon size is chosen by matching the label text, so renaming "Adicionar"
                // silently drops its icon from 32.dp to 24.dp.
                NavigationBarItem(
                    selected = selected,
                    onClick = { selectedTab = index },
                    icon = {
                        Icon(
                            tab.icon, tab.label,
                            modifier = Modifier.size(if (tab.label == "Adicionar") 32.dp else 24.dp),
                        )
                    },
                    enabled = true,
                    label = { Text(tab.label, maxLines = 1) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = AppColors.accent,
                        selectedTextColor = AppColors.accent,
                        indicatorColor = AppColors.accentSoft,
                        unselectedIconColor = AppColors.onSurfaceMuted,
                        unselectedTextColor = AppColors.onSurfaceMuted,
                    ),
                )
            }
        }
    }
}
