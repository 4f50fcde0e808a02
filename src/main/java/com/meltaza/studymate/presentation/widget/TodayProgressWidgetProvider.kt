/*
 * Renders the daily progress home-screen widget. It reads today's progress, streak and sessions
 * from the injected repository and pushes one RemoteViews layout per widget id. requestUpdate
 * sends ACTION_APPWIDGET_UPDATE with every placed id, and that broadcast arrives in onUpdate.
 * Resize events also go through onUpdate. onUpdate keeps the broadcast open with goAsync, runs
 * updateWidget for each id on the IO dispatcher, then finishes the pending result.
 */
package com.meltaza.studymate.presentation.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import com.meltaza.studymate.MainActivity
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.repository.StudyRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Today Progress card widget.
 *
 * Shows page progress toward the daily goal, current streak, and study time.
 * Tap the card to open the app.
 */
class TodayProgressWidgetProvider : AppWidgetProvider(), KoinComponent {

    /**
     * Resolved lazily through Koin on first access, which happens inside updateWidget on the IO
     * coroutine.
     */
    private val repository by inject<StudyRepository>()

    companion object {
        /** Refresh all Today widgets — safe no-op if none are placed. */
        fun requestUpdate(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(
                ComponentName(context, TodayProgressWidgetProvider::class.java)
            )
            if (ids.isEmpty()) return
            // The intent is addressed to this provider, so AppWidgetProvider routes it to onUpdate
            // with the ids taken from the extra.
            val intent = Intent(context, TodayProgressWidgetProvider::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            }
            context.sendBroadcast(intent)
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // goAsync lets the coroutine keep working after onUpdate returns. The finally block below
        // ends the pending result exactly once, whether the loop completes or throws.
        val pendingResult = goAsync()
        // A new scope is created on each call. The IO dispatcher keeps repository reads off the
        // main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                for (id in appWidgetIds) {
                    try {
                        updateWidget(context, appWidgetManager, id)
                    } catch (_: Exception) {
                        // One widget failing must not block the others.
                    }
                }
            } finally {
                pendingResult.finish()
            }
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        // Only the resized widget is re-rendered, using the same async path as a full update.
        onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    private suspend fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // first() takes a single emission from each flow and stops collecting, so the widget shows
        // a snapshot rather than staying live.
        val progress = repository.getTodayProgress().first()
        val streak = repository.streakInfo.first()
        val todaySessions = repository.getTodaySessions().first()

        // Request code 0 and an identical intent are used for every id, so all widgets share one
        // PendingIntent, which opens MainActivity.
        val tapIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Pages are summed per subject name and ordered largest first. For example, sessions Math
        // 10, Physics 5 and Math 4 become Math 14 followed by Physics 5.
        val bySubject = todaySessions
            .groupBy { it.subjectName }
            .mapValues { (_, sessions) -> sessions.sumOf { it.pagesRead } }
            .entries
            .sortedByDescending { it.value }

        // toInt() truncates, so a ratio of 0.457 shows 45. The ratio is capped at 1, so a reached
        // goal gives 100, which shows the goal-reached chip.
        val percent = (progress.pageProgressRatio * 100).toInt()
        val views = RemoteViews(context.packageName, R.layout.widget_today_progress)

        views.setTextViewText(R.id.widget_pages_value, progress.pagesStudied.toString())
        views.setTextViewText(
            R.id.widget_pages_goal,
            context.getString(R.string.subject_of_total_pages_fmt, progress.pageGoal)
        )
        // With a maximum of 100, the truncated percent maps directly onto the bar.
        views.setProgressBar(R.id.widget_progress_bar, 100, percent, false)

        if (percent >= 100) {
            views.setTextViewText(
                R.id.widget_percent_chip,
                context.getString(R.string.widget_goal_reached)
            )
        } else {
            views.setTextViewText(R.id.widget_percent_chip, "$percent%")
        }

        views.setTextViewText(R.id.widget_streak_text, "🔥 ${streak.currentStreakDays}d")
        views.setTextViewText(R.id.widget_time_chip, "⏱ ${progress.durationFormatted}")
        // Only a count of exactly 1 takes the singular form, so 0 shows "0 sessions".
        views.setTextViewText(
            R.id.widget_sessions_chip,
            if (progress.sessionCount == 1) "1 session" else "${progress.sessionCount} sessions"
        )

        views.setOnClickPendingIntent(R.id.widget_root, tapIntent)

        // With no sessions today, the subject list is hidden instead of shown empty.
        if (bySubject.isEmpty()) {
            views.setViewVisibility(R.id.widget_today_subjects, View.GONE)
        } else {
            val shown = bySubject.take(3)
            val subjectLines = shown.joinToString("\n") { "• ${it.key}  +${it.value}p" }
            // For 5 subjects, three lines are shown followed by "+2 more". coerceAtLeast keeps the
            // count at 0 when there are 3 or fewer subjects, so no extra line is added.
            val hidden = (bySubject.size - 3).coerceAtLeast(0)
            val subjectText = if (hidden > 0) "$subjectLines\n+$hidden more" else subjectLines
            views.setTextViewText(R.id.widget_today_subjects, subjectText)
            views.setViewVisibility(R.id.widget_today_subjects, View.VISIBLE)
        }

        // The compact value repeats today's page count with its label. The views are then passed
        // to WidgetAppearance.forWidget for this id, and its result is what updateAppWidget
        // pushes.
        val compactValue = progress.pagesStudied.toString()
        val compactLabel = context.getString(R.string.home_pages_today)
        WidgetAppearance.setCompactContent(views, compactValue, compactLabel)
        appWidgetManager.updateAppWidget(
            appWidgetId,
            WidgetAppearance.forWidget(context, views, WidgetKind.Today, appWidgetId)
        )
    }
}
