/*
 * Wraps a View's haptic feedback calls in four named feedback kinds. Only selection ticks are
 * throttled, using the one piece of mutable state. Success and reject choose a different constant
 * on API levels below R. The composable helper keeps one instance per current view, so the
 * throttle state survives recomposition.
 */
package com.meltaza.studymate.presentation.common

import android.os.Build
import android.os.SystemClock
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

class StudyHaptics(private val view: View) {
    /**
     * Since uptime is never negative, starting at -100 makes the first selection always fire.
     */
    private var lastSelectionAt = -100L

    fun selection() {
        val now = SystemClock.uptimeMillis()
        // Throttle selection ticks so rapid changes don't buzz continuously
        if (now - lastSelectionAt >= 70L) {
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            lastSelectionAt = now
        }
    }

    fun action() {
        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
    }

    fun success() {
        // CONFIRM and REJECT were added in API 30, so older devices use older constants instead.
        val constant = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            HapticFeedbackConstants.CONFIRM
        } else {
            HapticFeedbackConstants.CONTEXT_CLICK
        }
        view.performHapticFeedback(constant)
    }

    fun reject() {
        val constant = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            HapticFeedbackConstants.REJECT
        } else {
            HapticFeedbackConstants.LONG_PRESS
        }
        view.performHapticFeedback(constant)
    }
}

@Composable
fun rememberStudyHaptics(): StudyHaptics {
    val view = LocalView.current
    // Keying on view creates a new instance, with a fresh throttle, whenever the hosting view
    // changes.
    return remember(view) { StudyHaptics(view) }
}
