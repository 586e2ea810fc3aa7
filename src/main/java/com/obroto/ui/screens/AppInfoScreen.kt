/*
 * Shows the installed version, build stamp and download engine state on a screen with a back
 * button. On first composition a coroutine calls updateBinary and puts its returned text, or a
 * warning built from the thrown exception, into a state string. The third row reads that state, so
 * it recomposes when the update ends and turns red when the text starts with "Aviso". InfoRow
 * draws each label and value pair.
 */
package com.obroto.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obroto.data.YoutubeDLManager
import com.obroto.ui.theme.AppColors

/**
 * Mostra a versão do app e o estado da atualização do motor de download,
 * e dispara a atualização do yt-dlp ao abrir o ecrã (best-effort).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppInfoScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one manager across recompositions, and it is built from the application
    // context rather than the screen's own context.
    val manager = remember { YoutubeDLManager(context.applicationContext) }
    // This placeholder stays visible until updateBinary returns or throws.
    var updateStatus by remember { mutableStateOf("A verificar yt-dlp…") }

    // With Unit as its key, the effect runs once when the screen enters composition and is
    // cancelled if the screen leaves before it finishes.
    LaunchedEffect(Unit) {
        // updateBinary's result must be a String, because it becomes the displayed status. If the
        // exception has no message, the text shows "null" inside the parentheses.
        updateStatus = try {
            manager.updateBinary()
        } catch (e: Exception) {
            "Aviso: falha a atualizar yt-dlp (${e.message})"
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Informações da app") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Voltar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = AppColors.background,
                    titleContentColor = AppColors.onSurface,
                    navigationIconContentColor = AppColors.onSurface,
                ),
            )
        },
        containerColor = AppColors.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(20.dp),
        ) {
            Text(
                "👶",
                fontSize = 48.sp,
            )
            Spacer(Modifier.height(16.dp))
            InfoRow(
                label = "Versão instalada",
                value = "1.3.46 (46)",
            )
            Spacer(Modifier.height(12.dp))
            InfoRow(
                label = "Build",
                value = "2026-12-03T21:12:44Z",
            )
            Spacer(Modifier.height(12.dp))
            // Only the text decides the colour. Any status starting with "Aviso" shows as danger,
            // including one returned by updateBinary, so the catch message must keep that prefix.
            InfoRow(
                label = "Motor de download (yt-dlp)",
                value = updateStatus,
                valueColor = if (updateStatus.startsWith("Aviso")) AppColors.danger else AppColors.onSurface,
            )
        }
    }
}

/** Linha rótulo+valor reutilizada no ecrã de diagnóstico. */
@Composable
private fun InfoRow(
    label: String,
    value: String,
    valueColor: Color = AppColors.onSurface,
) {
    // The label is upper-cased and muted, with a 4 dp gap above the value.
    Column {
        Text(
            label.uppercase(),
            color = AppColors.onSurfaceMuted,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(4.dp))
        Text(value, color = valueColor, fontSize = 15.sp)
    }
}
