/*
 * Runs video downloads in a foreground service, with one coroutine per start request, and reports
 * on them through notifications and a progress map shared by the whole process. Callers use start,
 * which packs the request into extras. onStartCommand then enters the foreground at once, refuses
 * requests that lack a URL or video id, and drops any video id that is already downloading. An
 * accepted request seeds progressFlow, passes the work to DownloadFlow.run on the IO scope, and
 * mirrors each progress callback into both the notification and the flow. When a download ends,
 * its id and entry are removed, and the service stops once its count of running downloads reaches
 * zero.
 */
package com.obroto.data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.obroto.MainActivity
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class DownloadService : Service() {
    /**
     * SupervisorJob keeps one failed download from cancelling the others, and the IO dispatcher
     * runs them off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Counts the downloads launched by this instance; reaching zero is what stops the service.
     */
    private val activeDownloads = AtomicInteger(0)
    /**
     * Serialises the increment with the check-and-stop, so a new request cannot slip in between
     * another download's decrement to zero and its stop call.
     */
    private val lifecycleLock = Any()
    private lateinit var notificationManager: NotificationManager

    companion object {
        /**
         * Shared by all instances, so each request gets a fresh id; the first is 1 because the
         * counter is incremented before use, and startForeground rejects 0.
         */
        private val notificationIdCounter = AtomicInteger(0)

        /**
         * Maps each video id to its latest progress, and holds entries only while a download runs;
         * it lives in the companion so observers can read it without binding, since onBind returns
         * null.
         */
        private val _progressFlow = MutableStateFlow<Map<String, DownloadProgress>>(emptyMap())
        val progressFlow: StateFlow<Map<String, DownloadProgress>> = _progressFlow.asStateFlow()

        const val EXTRA_URL = "extra_url"
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_VIDEO_ID = "extra_video_id"
        /**
         * Video ids downloading anywhere in the process; add returning false is how a duplicate
         * request is refused.
         */
        private val activeVideoIds = ConcurrentHashMap.newKeySet<String>()

        const val EXTRA_THUMBNAIL_URL = "extra_thumbnail_url"
        const val EXTRA_DURATION = "extra_duration"

        /**
         * From Android O the service is started with startForegroundService, so onStartCommand
         * must call startForeground promptly to keep that contract.
         */
        fun start(context: Context, url: String, title: String, videoId: String, thumbnailUrl: String, duration: Long) {
            val intent = Intent(context, DownloadService::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_VIDEO_ID, videoId)
                putExtra(EXTRA_THUMBNAIL_URL, thumbnailUrl)
                putExtra(EXTRA_DURATION, duration)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(NotificationManager::class.java)
        createChannel()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Foreground is entered before any validation, because even a refused request must satisfy
        // the startForegroundService contract.
        val notifId = notificationIdCounter.incrementAndGet()
        startForeground(notifId, buildNotification("Vídeo", 0))

        val url = intent?.getStringExtra(EXTRA_URL)
        val videoId = intent?.getStringExtra(EXTRA_VIDEO_ID)
        // A null intent or missing extras ends here; stopIfIdle stops the service only if no other
        // download is running.
        if (url == null || videoId == null) {
            notificationManager.notify(notifId, buildErrorNotification("Download", "Pedido de download inválido"))
            stopIfIdle()
            return START_NOT_STICKY
        }

        val title = intent?.getStringExtra(EXTRA_TITLE) ?: "Vídeo"
        val thumbnailUrl = intent?.getStringExtra(EXTRA_THUMBNAIL_URL) ?: ""
        val duration = intent?.getLongExtra(EXTRA_DURATION, 0L) ?: 0L

        // For a duplicate, the placeholder notification is cancelled and the running download
        // keeps its own.
        if (!activeVideoIds.add(videoId)) {
            notificationManager.cancel(notifId)
            stopIfIdle()
            return START_NOT_STICKY
        }

        // Seeds a default entry so observers see the download before its first callback.
        _progressFlow.update { it + (videoId to DownloadProgress()) }

        synchronized(lifecycleLock) {
            activeDownloads.incrementAndGet()
        }

        scope.launch {
            try {
                // Callback de progresso: percentagem, ETA em segundos e linha de saída.
                DownloadFlow.run(
                    YoutubeDLManager(applicationContext), VideoLibrary(applicationContext),
                    url, videoId, title, thumbnailUrl, duration,
                ) { p, _, ln ->
                    notificationManager.notify(notifId, buildNotification(title, p.toInt()))
                    // Negative percentages are clamped for observers, so -1f becomes 0f.
                    _progressFlow.update {
                        it + (videoId to DownloadProgress(p.coerceAtLeast(0f), ln))
                    }
                }
                notificationManager.notify(notifId, buildDoneNotification(title))
            } catch (e: Exception) {
                notificationManager.notify(notifId, buildErrorNotification(title, e.message.orEmpty()))
            } finally {
                // Runs after success and after failure, freeing the id for a new request and
                // dropping its progress entry.
                activeVideoIds.remove(videoId)
                _progressFlow.update { it - videoId }
                // Shares the lock with the increment above, so the service stops only once no
                // download remains.
                synchronized(lifecycleLock) {
                    if (activeDownloads.decrementAndGet() == 0) stopServiceNow()
                }
            }
        }

        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Cancelling the scope cancels every download coroutine still running.
        scope.cancel()
        super.onDestroy()
    }

    private fun stopIfIdle() {
        synchronized(lifecycleLock) {
            if (activeDownloads.get() == 0) stopServiceNow()
        }
    }

    private fun stopServiceNow() {
        // DETACH drops foreground status but leaves the current notification on screen after the
        // service stops.
        stopForeground(STOP_FOREGROUND_DETACH)
        stopSelf()
    }

    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one used by every builder below; low importance keeps
            // progress updates silent.
            val ch = NotificationChannel("laura_downloads", "Downloads", NotificationManager.IMPORTANCE_LOW)
            ch.description = "Progresso de downloads"
            notificationManager.createNotificationChannel(ch)
        }
    }

    /**
     * A single PendingIntent with request code 0 opens MainActivity from any of these
     * notifications; FLAG_IMMUTABLE is required from Android 12.
     */
    private fun contentIntent(): PendingIntent = PendingIntent.getActivity(
        this,
        0,
        Intent(this, MainActivity::class.java),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )

    /**
     * Uses a maximum of 100, so the progress argument reads as a percentage.
     */
    private fun buildNotification(title: String, progress: Int): Notification {
        return NotificationCompat.Builder(this, "laura_downloads")
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText("A descarregar… $progress%")
            .setProgress(100, progress, false)
            .setOngoing(true)
            .setContentIntent(contentIntent())
            .build()
    }

    /**
     * Dismissed when tapped, or automatically after 8000 ms.
     */
    private fun buildDoneNotification(title: String): Notification {
        return NotificationCompat.Builder(this, "laura_downloads")
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(title)
            .setContentText("Download concluído")
            .setContentIntent(contentIntent())
            .setAutoCancel(true)
            .setTimeoutAfter(8000)
            .build()
    }

/**
 * The error text is empty when the exception had no message.
 */
private fun buildErrorNotification(title: String, error: String): Notification {
        return NotificationCompat.Builder(this, "laura_downloads")
            .setSmallIcon(android.R.drawable.stat_notify_error)
            .setContentTitle("Erro: $title")
            .setContentText(error)
            .setContentIntent(contentIntent())
            .setAutoCancel(true)
            .build()
    }
}
