package com.obroto.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import com.obroto.data.VideoLibrary

// PLACEHOLDER (to be written)
@Composable
fun AddVideoScreen(intentUrl: String) {}

internal suspend fun importLocalVideo(uri: Uri, context: Context, library: VideoLibrary) {}
