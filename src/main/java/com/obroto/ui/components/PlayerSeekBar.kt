/*
 * Renders a playback progress row with elapsed time, a slider and total duration. While the user
 * drags, a local fraction overrides the supplied position, so the thumb and elapsed label follow
 * the finger. When the drag finishes, onSeek is called once with the target in milliseconds, and
 * onScrubbingChange brackets the drag with true and false.
 */
package com.obroto.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obroto.data.formatDurationSeconds
import com.obroto.ui.theme.AppColors

/**
 * Tag on the slider that lets UI tests find it.
 */
const val PLAYER_SEEK_SLIDER_TAG = "player_seek_slider"

/** 播放器内横向进度条 */
@Composable
fun PlayerSeekBar(
  positionMs: Long,
  durationMs: Long,
  onSeek: (Long) -> Unit,
  modifier: Modifier = Modifier,
  onScrubbingChange: (Boolean) -> Unit = {},
) {
  val hasDuration = durationMs > 0L
  // 拖动中的进度比例，未拖动时为 null
  var dragFraction by remember { mutableStateOf<Float?>(null) }
  // Keeps the latest callback, because the dispose block is created only once and would otherwise
  // call a stale one.
  val currentOnScrubbingChange by rememberUpdatedState(onScrubbingChange)
  DisposableEffect(Unit) {
    onDispose {
      // If the row leaves composition mid-drag, it reports that scrubbing has ended.
      if (dragFraction != null) currentOnScrubbingChange(false)
    }
  }
  // Example: 30000 ms of 120000 ms gives 0.25; positions past the end clamp to 1.
  val positionFraction =
    if (hasDuration) {
      (positionMs.toFloat() / durationMs).coerceIn(0f, 1f)
    } else {
      // With no known duration, the slider sits at the start and is disabled.
      0f
    }
  val displayFraction = dragFraction ?: positionFraction
  // Dragging to 0.5 of 120000 ms shows 60000 ms; otherwise a negative position shows as zero.
  val displayPosition = dragFraction?.let { (it * durationMs).toLong() } ?: positionMs.coerceAtLeast(0L)
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(
      text = formatDurationSeconds(displayPosition / 1000),
      color = Color.White,
      fontSize = 13.sp,
    )
    Slider(
      value = displayFraction,
      onValueChange = { value ->
        if (dragFraction == null) {
          // Fires only on a drag's first change, since dragFraction stays non-null until the drag
          // finishes.
          onScrubbingChange(true)
        }
        dragFraction = value
      },
      onValueChangeFinished = {
        dragFraction?.let { onSeek((it * durationMs).toLong()) }
        dragFraction = null
        onScrubbingChange(false)
      },
      enabled = hasDuration,
      modifier = Modifier
        .weight(1f)
        .testTag(PLAYER_SEEK_SLIDER_TAG),
      colors = SliderDefaults.colors(
        thumbColor = AppColors.accent,
        activeTrackColor = AppColors.accent,
        inactiveTrackColor = Color.White.copy(alpha = 0.3f),
      ),
    )
    // Placeholder shown when the duration is zero or negative.
    Text(
      text = if (hasDuration) formatDurationSeconds(durationMs / 1000) else "--:--",
      color = Color.White,
      fontSize = 13.sp,
    )
  }
}
