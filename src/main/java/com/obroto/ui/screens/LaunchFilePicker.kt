package com.obroto.ui.screens

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

internal class LaunchFilePicker(
    private val filePicker: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        // The argument is a MIME type pattern, limiting the picker to video types.
        filePicker.launch("video/*")
    }
}
