/*
 * Loads video info for the trimmed URL into shared state, and turns any exception into a prefixed
 * error message.
 */
package com.obroto.ui.screens

import androidx.compose.runtime.MutableState

import com.obroto.data.YoutubeDLManager
import com.yausername.youtubedl_android.mapper.VideoInfo

internal suspend fun fetchLinkInfo(
    ytdl: YoutubeDLManager,
    url: MutableState<String>,
    info: MutableState<VideoInfo?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    try {
        val vi = ytdl.getInfo(url.value.trim())
        info.value = vi
    } catch (e: Exception) {
        error.value = "Falha a obter info: ${e.message}"
    } finally {
        // This runs on success and on failure, so the loading flag never stays set.
        loading.value = false
    }
}
