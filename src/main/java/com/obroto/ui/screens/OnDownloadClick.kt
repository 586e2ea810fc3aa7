/*
 * Click handler that starts the download service for the current link, using the fetched video's
 * metadata. A video id is required; without one it reports an error and starts nothing.
 */
package com.obroto.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState

import com.obroto.data.DownloadService
import com.yausername.youtubedl_android.mapper.VideoInfo

internal class OnDownloadClick(
    private val vi: VideoInfo,
    private val scope: ColumnScope,
    private val context: Context,
    private val error: MutableState<String?>,
    private val url: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val id = vi.id
        if (id == null) {
            error.value = "Sem id de vídeo"
            return
        }
        // A missing title or thumbnail falls back to a default. The URL is trimmed before it is
        // passed on.
        DownloadService.start(
            context,
            url.value.trim(),
            vi.title ?: "Sem título",
            id,
            vi.thumbnail ?: "",
            vi.duration.toLong(),
        )
    }
}
