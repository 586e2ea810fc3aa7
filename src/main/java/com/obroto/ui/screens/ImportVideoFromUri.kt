/*
 * Imports a local video from a content URI into the library, and reports any failure through
 * shared error state.
 */
package com.obroto.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.obroto.data.VideoLibrary

internal suspend fun importVideoFromUri(
    uri: Uri,
    context: Context,
    library: VideoLibrary,
    importError: MutableState<String?>,
    importing: MutableState<Boolean>,
) {
    try {
        importLocalVideo(uri, context, library)
    } catch (e: Exception) {
        // Falls back to a fixed message when the exception carries none.
        importError.value = e.message ?: "Erro desconhecido"
    } finally {
        importing.value = false
    }
}
