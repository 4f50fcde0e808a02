/*
 * Renders the home-screen widget that lists study subjects. Each update reads one snapshot of the
 * subject list from the repository and builds a RemoteViews tree with an average-progress chip,
 * rows sorted by progress, and a "+N more" line. The number of rows depends on the widget's
 * height. The result goes through WidgetAppearance before being pushed to AppWidgetManager. Work
 * runs on an IO coroutine under goAsync, and both resizing and requestUpdate lead back into
 * onUpdate.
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

class AllSubjectsWidgetProvider : AppWidgetProvider(), KoinComponent {

    /**
     * Resolved lazily through Koin the first time updateWidget touches it.
     */
    private val repository: StudyRepository by inject()

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        // A resize changes both the row budget and the narrow-width check for page counts, so this
        // one id is fully rebuilt.
        onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // goAsync keeps the broadcast alive after onUpdate returns; the finally block calls finish
        // even if the loop throws.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                appWidgetIds.forEach { id ->
                    try {
                        updateWidget(context, appWidgetManager, id)
                    } catch (_: Exception) { /* one bad widget must not kill the rest */ }
                }
            } finally {
                pending.finish()
            }
        }
    }

    private suspend fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // first() takes a single emission, so the widget shows a snapshot and does not keep
        // observing the flow.
        val subjects = repository.getAllSubjects().first()

        // Fixed row budget sized to the widget's height; overflow shows as "+N more".
        val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
        // These defaults apply when the host reports no size for this id.
        val minHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 250)
        val minWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 360)
        // Font scales below 1 are treated as 1, so a row never budgets less than 48 dp.
        val scale = context.resources.configuration.fontScale.coerceAtLeast(1f)
        val rowHeightDp = (48f * scale).toInt()
        // The 120 dp subtracted is reserved space taken from the height before rows are counted.
        // Example: the 250 dp default at scale 1 gives (250-120)/48 = 2 rows. At scale 1.3 rows
        // are 62 dp, and 130/62 is still 2. Heights at or below 120 would give 0 or less, so they
        // are clamped to 1; tall widgets cap at MAX_ROWS.
        val maxRows = ((minHeightDp - 120) / rowHeightDp)
            .coerceIn(1, MAX_ROWS)

        val launchPending = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val views = RemoteViews(context.packageName, R.layout.widget_all_subjects).apply {
            setOnClickPendingIntent(R.id.widget_root, launchPending)
            // Clear previously-added rows before re-adding — otherwise rows accumulate
            // on every update and the card grows unboundedly.
            removeAllViews(R.id.widget_subject_rows)

            if (subjects.isEmpty()) {
                setViewVisibility(R.id.widget_subject_rows, View.GONE)
                setViewVisibility(R.id.widget_subjects_more, View.GONE)
                setViewVisibility(R.id.widget_subjects_empty, View.VISIBLE)
                setTextViewText(R.id.widget_subjects_chip, "0%")
            } else {
                setViewVisibility(R.id.widget_subject_rows, View.VISIBLE)
                setViewVisibility(R.id.widget_subjects_empty, View.GONE)

                // progressPercentage is treated as a fraction and scaled by 100 after averaging,
                // with toInt truncating. Example: 0.5 and 0.25 average to 0.375, which shows as
                // 37.
                val avgPct = (subjects.sumOf { it.progressPercentage.toDouble() } / subjects.size * 100)
                    .toInt()
                setTextViewText(
                    R.id.widget_subjects_chip,
                    context.getString(R.string.widget_avg_fmt, avgPct)
                )

                // Most-advanced first, then cap to the rows that actually fit.
                val sorted = subjects.sortedByDescending { it.progressPercentage }
                val shown = sorted.take(maxRows)
                shown.forEach { subject ->
                    val color = WidgetColors.parse(subject.colorHex)
                    // The same scaling as the chip, so 0.666 becomes 66 and fits the bar's max of
                    // 100.
                    val pct = (subject.progressPercentage * 100).toInt()
                    val row = RemoteViews(context.packageName, R.layout.widget_subject_row).apply {
                        setTextViewText(R.id.row_name, subject.name)
                        // Below 240 dp wide the page count is hidden. Its text is still set on the
                        // next line but is not visible.
                        if (minWidthDp < 240) {
                            setViewVisibility(R.id.row_pages, View.GONE)
                        }
                        setTextViewText(R.id.row_pages, "${subject.currentPage}/${subject.totalPages}p")
                        setTextViewText(R.id.row_percent, "$pct%")
                        setTextColor(R.id.row_percent, 0xFF14140F.toInt())
                        // Invokes setColorFilter on the dot view with the parsed subject colour.
                        setInt(R.id.row_dot, "setColorFilter", color)
                        setProgressBar(R.id.row_bar, 100, pct, false)
                    }
                    addView(R.id.widget_subject_rows, row)
                }

                // Counts every subject not given a row. Example: 7 subjects with 2 rows shows
                // "+5".
                val overflow = (subjects.size - shown.size).coerceAtLeast(0)
                if (overflow > 0) {
                    setTextViewText(
                        R.id.widget_subjects_more,
                        context.getString(R.string.widget_more_fmt, overflow)
                    )
                    setViewVisibility(R.id.widget_subjects_more, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.widget_subjects_more, View.GONE)
                }
            }

            // The compact content gets the total subject count, not the number of rows shown.
            WidgetAppearance.setCompactContent(
                this,
                subjects.size.toString(),
                context.getString(R.string.widget_title_subjects)
            )
        }

        appWidgetManager.updateAppWidget(
            appWidgetId,
            WidgetAppearance.forWidget(context, views, WidgetKind.Subjects, appWidgetId)
        )
    }

    companion object {
        private const val MAX_ROWS = 5

        // Broadcasts an update to every placed widget of this kind.
        fun requestUpdate(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, AllSubjectsWidgetProvider::class.java))
            // With no placed widgets, nothing is broadcast.
            if (ids.isEmpty()) return
            context.sendBroadcast(
                Intent(context, AllSubjectsWidgetProvider::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    // The explicit component plus this ids extra deliver the update only to this
                    // provider, for exactly these widgets.
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                }
            )
        }
    }
}
