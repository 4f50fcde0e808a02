/*
 * Runs a foreground focus timer controlled by start, pause, resume and stop intents, counting down
 * in pomodoro mode or up in stopwatch mode. While running, the time is kept as a chronometer base
 * on the elapsedRealtime clock, and the notification shows it from that base. Pausing freezes the
 * reading into pausedSeconds and shows it as text instead. Start must come first, because it
 * enters the foreground and sets the mode that the time math depends on. Each action updates
 * StudySessionState.isActive, and pause, resume and stop are emitted on FocusTimerBridge unless
 * the intent flags them as coming from the UI.
 */
package com.meltaza.studymate.presentation.focus.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import com.meltaza.studymate.notification.FocusTimerBridge
import com.meltaza.studymate.notification.NotificationHelper

class FocusTimerService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    private var isPaused: Boolean = false
    private var pausedSeconds: Long = 0L
    private var mode: String = MODE_STOPWATCH
    private var label: String = "Focus Session"
    /**
     * Milliseconds on the elapsedRealtime clock: the instant the stopwatch counts from, or the
     * instant the pomodoro reaches zero.
     */
    private var chronometerBase: Long = SystemClock.elapsedRealtime()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                mode = intent.getStringExtra(EXTRA_MODE) ?: MODE_STOPWATCH
                label = intent.getStringExtra(EXTRA_LABEL) ?: "Focus Session"
                isPaused = false
                chronometerBase = computeBase(intent.getLongExtra(EXTRA_INITIAL_SECONDS, 0L))
                ServiceCompat.startForeground(
                    this,
                    2001,
                    buildNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
                )
                StudySessionState.isActive.value = true
            }

            ACTION_PAUSE -> {
                // The reading is frozen before isPaused flips, so the notification text shows the
                // value at the moment of pausing.
                pausedSeconds = currentSeconds()
                isPaused = true
                postNotification()
                if (!intent.getBooleanExtra(EXTRA_FROM_UI, false)) {
                    FocusTimerBridge.emit(FocusTimerBridge.Command.Paused)
                }
                StudySessionState.isActive.value = false
            }

            ACTION_RESUME -> {
                isPaused = false
                // Rebuilding the base from the frozen value leaves the paused time out of the
                // count; e.g. a stopwatch paused at 90 s gets base now − 90,000 ms and shows 1:30
                // again.
                chronometerBase = computeBase(pausedSeconds)
                postNotification()
                if (!intent.getBooleanExtra(EXTRA_FROM_UI, false)) {
                    FocusTimerBridge.emit(FocusTimerBridge.Command.Resumed)
                }
                StudySessionState.isActive.value = true
            }

            ACTION_STOP -> {
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
                if (!intent.getBooleanExtra(EXTRA_FROM_UI, false)) {
                    FocusTimerBridge.emit(FocusTimerBridge.Command.Stopped)
                }
                StudySessionState.isActive.value = false
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    // Pomodoro counts down to a base in the future; the stopwatch counts up from a base in the past.
    private fun computeBase(seconds: Long): Long {
        val now = SystemClock.elapsedRealtime()
        // For example, starting a pomodoro with 1,500 s puts the base 1,500,000 ms ahead of now.
        return if (mode == MODE_POMODORO) now + seconds * 1_000L else now - seconds * 1_000L
    }

    private fun currentSeconds(): Long {
        val now = SystemClock.elapsedRealtime()
        // Pomodoro stops at zero once the base has passed; the stopwatch reading has no cap.
        return if (mode == MODE_POMODORO) {
            ((chronometerBase - now) / 1_000L).coerceAtLeast(0L)
        } else {
            (now - chronometerBase) / 1_000L
        }
    }

    private fun formattedTime(seconds: Long): String {
        val h = seconds / 3_600
        val m = (seconds % 3_600) / 60
        val s = seconds % 60
        // Hours appear only when nonzero: 3,725 s gives 1:02:05, and 125 s gives 02:05.
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
    }

    private fun buildNotification(): Notification = NotificationHelper.buildFocusNotification(
        this,
        label,
        isPaused,
        if (isPaused) "$label — ${formattedTime(pausedSeconds)} ${if (mode == MODE_POMODORO) "remaining" else "elapsed"} (paused)" else "",
        chronometerBase,
        mode == MODE_POMODORO,
    )

    private fun postNotification() {
        if (!NotificationHelper.canPostNotifications(this)) return
        // This uses the same id as startForeground, so it replaces the foreground notification
        // instead of adding a second one.
        NotificationManagerCompat.from(this).notify(
            2001,
            buildNotification(),
        )
    }

    companion object {
        const val ACTION_START = "com.meltaza.studymate.action.FOCUS_START"
        const val ACTION_PAUSE = "com.meltaza.studymate.action.FOCUS_PAUSE"
        const val ACTION_RESUME = "com.meltaza.studymate.action.FOCUS_RESUME"
        const val ACTION_STOP = "com.meltaza.studymate.action.FOCUS_STOP"

        const val EXTRA_LABEL = "extra_label"
        const val EXTRA_MODE = "extra_mode"
        const val EXTRA_INITIAL_SECONDS = "extra_initial_seconds"
        const val EXTRA_FROM_UI = "extra_from_ui"

        const val MODE_STOPWATCH = "stopwatch"
        const val MODE_POMODORO = "pomodoro"
    }
}
