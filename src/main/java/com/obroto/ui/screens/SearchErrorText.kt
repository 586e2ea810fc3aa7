/*
 * Shows the download state's error message as a small, full-width warning line in the danger
 * color.
 */
package com.obroto.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obroto.ui.theme.AppColors

@Composable
internal fun AnimatedVisibilityScope.SearchErrorText(state: DownloadUiState?) {
    val error = state?.error
    // If the state or its error is null, the text is only the warning sign and a space.
    Text(
        text = "⚠ ${error ?: ""}",
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
                .padding(bottom = 8.dp),
        color = AppColors.danger,
        fontSize = 11.sp,
    )
}
