/*
 * Turns plain-text shares into observable state that the Compose navigation graph reads, both at
 * launch and when a share reaches the already running activity.
 */
package com.obroto

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.navigation.compose.rememberNavController
import com.obroto.ui.AppNavGraph

class MainActivity : ComponentActivity() {
    // Texto partilhado para a app (ACTION_SEND text/plain): abre o separador Adicionar.
    private var sharedUrl by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the launch intent here covers the app being opened by a share.
        sharedUrl = sharedText(intent)
        setContent { AppNavGraph(rememberNavController(), sharedUrl) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only a non-null share replaces the text, so other new intents keep the last shared
        // value.
        sharedText(intent)?.let { sharedUrl = it }
    }

    private fun sharedText(intent: Intent?): String? =
        if (intent?.action == Intent.ACTION_SEND && intent.type == "text/plain") {
            intent.getStringExtra(Intent.EXTRA_TEXT)?.trim()
        } else null
}
