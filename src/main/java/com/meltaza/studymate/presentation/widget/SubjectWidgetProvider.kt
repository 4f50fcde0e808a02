/*
 * Renders a home-screen widget showing reading progress for one subject, with each widget instance
 * bound to its own subject id. Refreshes reach onUpdate in three ways: the system, the broadcast
 * sent by requestUpdate, or an options change. onUpdate moves the work onto an IO coroutine kept
 * alive by goAsync and calls updateWidget for each id. updateWidget reads the instance's binding
 * from SubjectWidgetStore and loads the subject and its chapters from the repository. It then
 * pushes either a setup/removed placeholder or the full progress layout, wrapped by
 * WidgetAppearance. Deleting an instance clears its stored binding.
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
 * The subject-progress widget. The subject is chosen per instance in
 * [SubjectWidgetConfigureActivity] and stored by [SubjectWidgetStore]; the accent rail color
 * follows the chosen subject.
 */
class SubjectWidgetProvider : AppWidgetProvider(), KoinComponent {

    /**
     * Resolved lazily through Koin, so the first lookup happens inside updateWidget on the IO
     * coroutine.
     */
    private val repository: StudyRepository by inject()

    companion object {
        /**
         * Broadcasts a manual refresh to every (or one) placed instance of this widget.
         */
        fun requestUpdate(context: Context, appWidgetId: Int? = null) {
            val manager = AppWidgetManager.getInstance(context)
            // A given id refreshes only that instance; otherwise every placed instance of this
            // provider is queried.
            val ids = if (appWidgetId != null) {
                intArrayOf(appWidgetId)
            } else {
                manager.getAppWidgetIds(ComponentName(context, SubjectWidgetProvider::class.java))
            }
            // With no placed widgets there is nothing to refresh, so no broadcast is sent.
            if (ids.isEmpty()) return
            // An explicit intent to this provider with the standard update action and an ids array
            // is routed by AppWidgetProvider's onReceive into onUpdate with those ids.
            context.sendBroadcast(
                Intent(context, SubjectWidgetProvider::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                }
            )
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // goAsync keeps the broadcast alive after onUpdate returns so the suspend repository reads
        // can complete; the finally block makes sure finish runs even if iteration itself throws.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                appWidgetIds.forEach { appWidgetId ->
                    try {
                        updateWidget(context, appWidgetManager, appWidgetId)
                    } catch (_: Exception) {
                        // One instance's failure must not stop the remaining instances from updating.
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
        // An options change, such as a resize, re-renders just this instance through the same
        // asynchronous path.
        onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Drops each removed instance's stored subject binding.
        appWidgetIds.forEach { SubjectWidgetStore.remove(context, it) }
    }

    /**
     * Builds and pushes one instance's views, choosing the placeholder or the progress layout from
     * the stored binding and the repository's current subject.
     */
    suspend fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        val homeIntent = Intent(context, MainActivity::class.java)
        // The request code is the appWidgetId, so each instance keeps a distinct PendingIntent
        // instead of FLAG_UPDATE_CURRENT overwriting a shared one.
        val pendingIntent = PendingIntent.getActivity(
            context, appWidgetId, homeIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Re-running the configure activity rebinds this instance to a different subject.
        val configureIntent = PendingIntent.getActivity(
            context, appWidgetId,
            Intent(context, SubjectWidgetConfigureActivity::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val subjectId = SubjectWidgetStore.getSubjectId(context, appWidgetId)
        // first() takes the flow's current value as a one-off snapshot; with no stored id the
        // repository is not queried.
        val subject = subjectId?.let { repository.getSubjectById(it).first() }

        if (subjectId == null || subject == null) {
            // Covers both "no selection yet" and "a prior selection's subject has since been deleted".
            // Tapping anywhere re-opens the picker.
            val unbound = RemoteViews(context.packageName, R.layout.widget_subject_progress)
            unbound.setTextViewText(
                R.id.widget_subject_name,
                if (subjectId == null) context.getString(R.string.widget_tap_to_set_up)
                else context.getString(R.string.widget_subject_removed)
            )
            unbound.setTextViewText(
                R.id.widget_subject_book,
                if (subjectId == null) context.getString(R.string.widget_setup_hint)
                else context.getString(R.string.widget_subject_gone_hint)
            )
            // Hides the progress section so only the two hint texts show.
            unbound.setViewVisibility(R.id.widget_subject_content, View.GONE)
            unbound.setInt(R.id.widget_accent_rail, "setColorFilter", WidgetColors.MUTED)
            // In this state both the whole widget and the change-subject button open the picker.
            unbound.setOnClickPendingIntent(R.id.widget_root, configureIntent)
            unbound.setOnClickPendingIntent(R.id.widget_change_subject, configureIntent)
            // The compact variant shows a dash in place of a percentage.
            WidgetAppearance.setCompactContent(unbound, "—", context.getString(R.string.widget_tap_to_set_up))
            appWidgetManager.updateAppWidget(
                appWidgetId,
                WidgetAppearance.forWidget(context, unbound, WidgetKind.Subject, appWidgetId)
            )
            return
        }

        // An empty chapter list leaves activeChapter null, which hides the chapter group and drops
        // the chapter part of the footer.
        val chapters = repository.getChaptersForSubject(subjectId).first()
        // Earliest unfinished chapter; fall back to the first chapter when every chapter is done.
        val activeChapter = chapters.firstOrNull { !it.isCompleted } ?: chapters.firstOrNull()

        // progressPercentage is scaled by 100 and truncated, so 0.427 becomes 42.7 and then 42.
        val overallPercent = (subject.progressPercentage * 100f).toInt()
        val accentColor = WidgetColors.parse(subject.colorHex)

        val views = RemoteViews(context.packageName, R.layout.widget_subject_progress)
        views.setTextViewText(R.id.widget_subject_name, subject.name)
        views.setTextViewText(R.id.widget_subject_book, subject.bookTitle)
        views.setViewVisibility(R.id.widget_subject_content, View.VISIBLE)
        views.setInt(R.id.widget_accent_rail, "setColorFilter", accentColor)

        views.setTextViewText(
            R.id.widget_overall_label,
            context.getString(R.string.widget_overall_fmt, subject.currentPage, subject.totalPages)
        )
        views.setTextViewText(R.id.widget_overall_percent, "$overallPercent%")
        // The max of 100 matches the percent scale used for the progress value.
        views.setProgressBar(R.id.widget_overall_bar, 100, overallPercent, false)

        if (activeChapter != null) {
            // Same scaling and truncation as the overall percentage, applied to the active
            // chapter.
            val chapterPercent = (activeChapter.progressPercentage * 100f).toInt()
            views.setTextViewText(
                R.id.widget_chapter_label,
                "${context.getString(R.string.composer_chapter_chip_fmt, activeChapter.chapterNumber)}: ${activeChapter.title}"
            )
            views.setTextViewText(R.id.widget_chapter_percent, "$chapterPercent%")
            views.setProgressBar(R.id.widget_chapter_bar, 100, chapterPercent, false)
            views.setViewVisibility(R.id.widget_chapter_group, View.VISIBLE)
        } else {
            // With no chapters the chapter row is removed entirely rather than showing empty
            // values.
            views.setViewVisibility(R.id.widget_chapter_group, View.GONE)
        }

        // Produces, for example, chapter 3 of 8 and 120 pages left joined by a dot separator; when
        // pagesRemaining is 0 or less, the finished text takes the pages slot.
        val footerParts = listOfNotNull(
            activeChapter?.let { context.getString(R.string.widget_chapter_of_fmt, it.chapterNumber, chapters.size) },
            if (subject.pagesRemaining > 0) context.getString(R.string.widget_pages_left_fmt, subject.pagesRemaining)
            else context.getString(R.string.widget_finished)
        )
        views.setTextViewText(R.id.widget_subject_footer, footerParts.joinToString("  ·  "))

        // Once bound, a tap on the body opens the app, while the change-subject button still
        // reopens the picker.
        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent)
        views.setOnClickPendingIntent(R.id.widget_change_subject, configureIntent)

        // The compact variant shows the overall percentage and the subject name.
        WidgetAppearance.setCompactContent(views, "$overallPercent%", subject.name)
        appWidgetManager.updateAppWidget(
            appWidgetId,
            WidgetAppearance.forWidget(context, views, WidgetKind.Subject, appWidgetId)
        )
    }
}
