/*
 * Plays a list of videos full-screen in landscape on a loop, with the screen kept on, system bars
 * hidden and the activity put into lock task. The ids are resolved to file paths through
 * VideoLibrary. Once the paths arrive, one remembered ExoPlayer gets them as media items and
 * starts, and a PlayerView only displays that player. The `locked` flag gates all input: while it
 * is true an overlay eats taps, and only Back or a long press on the top-right corner opens the
 * PIN dialog, whose success clears the lock. When unlocked, a tap toggles a control bar that polls
 * the player and hides itself after four idle seconds.
 */
package com.obroto.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.obroto.data.VideoLibrary
import com.obroto.ui.components.BabyPinDialog
import com.obroto.ui.components.PlayerSeekBar
import com.obroto.ui.theme.AppColors
import kotlinx.coroutines.delay

@Composable
fun PlayerScreen(videoIds: List<String>, onExit: () -> Unit) {
    val context = LocalContext.current
    val activity = context as? Activity
    // Remembered so the library is built once for this composition, not on every recomposition.
    val library = remember { VideoLibrary(context.applicationContext) }
    val scope = rememberCoroutineScope()

    // Stays empty until the lookup below finishes; while empty, a spinner shows and the player is
    // left unloaded.
    var filepaths by remember { mutableStateOf<List<String>>(emptyList()) }
    var locked by remember { mutableStateOf(true) }
    var showUnlockDialog by remember { mutableStateOf(false) }
    var showControls by remember { mutableStateOf(false) }

    // Reruns whenever videoIds changes. Order follows videoIds, and ids with no matching video are
    // dropped by mapNotNull, so ids [a, x, b] with x unknown give two paths.
    LaunchedEffect(videoIds) {
        val videos = library.getAll()
        val byId = videos.associateBy { it.id }
        filepaths = videoIds.mapNotNull { byId[it]?.videoPath }
    }

    // Keyed on Unit, so the window setup runs once on entry and is undone in onDispose when the
    // screen leaves composition.
    DisposableEffect(Unit) {
        val window = activity?.window
        // Saved so onDispose can restore it; with no Activity this is null and the restore falls
        // back to SCREEN_ORIENTATION_UNSPECIFIED.
        val prevOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val insetsController = if (window != null) WindowCompat.getInsetsController(window, window.decorView) else null
        // Bars hidden below can be swiped in briefly and then hide again.
        insetsController?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetsController?.hide(WindowInsetsCompat.Type.systemBars())
        // startLockTask can throw when the app is not allowed to pin itself, and the failure is
        // ignored so playback still goes on. Lock task is stopped only in the PIN dialog's success
        // path, not in onDispose.
        try { activity?.startLockTask() } catch (_: Throwable) {}

        onDispose {
            activity?.requestedOrientation = prevOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            insetsController?.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    // One player survives recompositions; it is released by the separate effect further down.
    val player = remember {
        ExoPlayer.Builder(context).build().also {
            // REPEAT_MODE_ALL loops the whole playlist, not just the current item.
            it.repeatMode = Player.REPEAT_MODE_ALL
        }
    }

    LaunchedEffect(filepaths) {
        if (filepaths.isNotEmpty()) {
            val items = filepaths.map { path -> MediaItem.fromUri("file://$path") }
            player.setMediaItems(items)
            player.prepare()
            player.playWhenReady = true
        }
    }

    // Keyed on Unit, so the player is released only when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose { player.release() }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner so the observer moves if the owner changes. It pauses on ON_PAUSE,
    // and no resume is issued here on return.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) player.pause()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Set by PlayerSeekBar while a drag is in progress; it blocks the auto-hide below.
    var scrubbing by remember { mutableStateOf(false) }
    // A counter bumped on each seek only to change an effect key, which restarts the hide timer.
    var controlsTick by remember { mutableIntStateOf(0) }

    // Auto-hide controls after ~4s of idle (only when not scrubbing)
    LaunchedEffect(showControls, scrubbing, controlsTick) {
        // Any key change cancels the pending delay and starts a new one, so a seek 3 s after the
        // controls open hides them 4 s after the seek rather than 1 s later.
        if (showControls && !scrubbing) {
            delay(4000)
            showControls = false
        }
    }

    // While locked, Back never exits directly; it only asks for the PIN.
    BackHandler(enabled = true) {
        if (locked) showUnlockDialog = true else onExit()
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // PlayerView is created only once paths exist; its factory runs once, so the player is
        // attached once.
        if (filepaths.isNotEmpty()) {
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        this.player = player
                        // The built-in controller is turned off so only the custom controls below
                        // can drive playback.
                        useController = false
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
        } else {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = AppColors.accent,
            )
        }

        // Swallow all taps while locked
        if (locked) {
            // Drawn after the video, so this full-screen layer sits on top and consumes every tap,
            // double tap and long press.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onTap = {},
                            onDoubleTap = {},
                            onLongPress = {}
                        )
                    }
            )
        }

        // Declared after the swallowing layer so this corner sits above it and gets the long press
        // first.
        if (locked) {
            // Top-right unlock hotspot (long press)
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(70.dp)
                    .pointerInput(Unit) { detectTapGestures(onLongPress = { showUnlockDialog = true }) },
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .background(Color(0x59000000), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White.copy(alpha = 0.5f))
                }
            }
        }

        if (!locked) {
            // Drawn before the controls so the buttons and seek bar, placed above it, take their
            // own touches.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onTap = {
                                // Tap toggles controls, does not pause
                                showControls = !showControls
                            },
                        )
                    }
            )

            if (showControls) {
                // This state lives only while the controls are shown and is reseeded from the
                // player each time they reappear, so the first frame shows current values.
                var isPlaying by remember { mutableStateOf(player.isPlaying) }
                var positionMs by remember { mutableLongStateOf(player.currentPosition) }
                var durationMs by remember { mutableLongStateOf(player.duration) }

                // Poll the player state while the controls are visible
                LaunchedEffect(Unit) {
                    // The loop runs every 200 ms and is cancelled when showControls turns false
                    // and this block leaves composition. Duration is passed on as the player
                    // reports it, including before it is known.
                    while (true) {
                        isPlaying = player.isPlaying
                        positionMs = player.currentPosition
                        durationMs = player.duration
                        delay(200)
                    }
                }

                // onSeek sets positionMs at once so the bar does not jump back before the next
                // poll, and it bumps controlsTick to restart the hide timer.
                PlayerSeekBar(
                    positionMs = positionMs,
                    durationMs = durationMs,
                    onSeek = { newPos ->
                        player.seekTo(newPos)
                        positionMs = newPos
                        controlsTick++
                    },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(16.dp)
                        .background(Color(0xD90F1419), RoundedCornerShape(12.dp))
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    onScrubbingChange = { scrubbing = it }
                )

                Row(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(16.dp)
                        .background(Color(0xD90F1419), RoundedCornerShape(12.dp))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TextButton(onClick = onExit) { Text("Exit") }
                    // Previous and Next are shown only when more than one id was given, counted
                    // from videoIds rather than from the resolved paths.
                    if (videoIds.size > 1) {
                        IconButton(onClick = { player.seekToPreviousMediaItem() }) { Text("Previous") }
                    }
                    // The click reads player.isPlaying directly, not the polled copy, so the
                    // toggle matches the player even between polls.
                    IconButton(onClick = {
                        if (player.isPlaying) player.pause() else player.play()
                    }) {
                        Icon(
                            if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = AppColors.onSurface
                        )
                    }
                    if (videoIds.size > 1) {
                        IconButton(onClick = { player.seekToNextMediaItem() }) { Text("Next") }
                    }
                    // Relocking hides the controls and re-enters lock task, ignoring a failure as
                    // on entry.
                    TextButton(onClick = {
                        locked = true
                        showControls = false
                        try { activity?.startLockTask() } catch (_: Throwable) {}
                    }) { Text("Lock") }
                }
            }
        }

        if (showUnlockDialog) {
            // Success clears the lock, shows the controls so Exit and Lock are reachable at once,
            // and leaves lock task. Cancel only closes the dialog.
            BabyPinDialog(
                onSuccess = {
                    showUnlockDialog = false
                    locked = false
                    showControls = true
                    try { activity?.stopLockTask() } catch (_: Throwable) {}
                },
                onCancel = { showUnlockDialog = false }
            )
        }
    }
}
