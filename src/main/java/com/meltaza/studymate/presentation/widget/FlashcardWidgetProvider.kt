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
 * Flashcards widget: one due card per instance, with reveal and next. The current card and
 * whether its answer shows are kept per widget id in [FlashcardWidgetStore].
 */
class FlashcardWidgetProvider : AppWidgetProvider(), KoinComponent {

    private val repository: StudyRepository by inject()

    companion object {
        private const val ACTION_REVEAL = "com.meltaza.studymate.widget.CARD_REVEAL"
        private const val ACTION_NEXT = "com.meltaza.studymate.widget.CARD_NEXT"

        /** Refresh all Flashcards widgets; nothing is sent when none is placed. */
        fun requestUpdate(context: Context) {
            val ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, FlashcardWidgetProvider::class.java))
            if (ids.isEmpty()) return
            context.sendBroadcast(
                Intent(context, FlashcardWidgetProvider::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                }
            )
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action != ACTION_REVEAL && action != ACTION_NEXT) return super.onReceive(context, intent)
        val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (action == ACTION_REVEAL) {
                    FlashcardWidgetStore.setRevealed(context, id, true)
                } else {
                    // The due card after the current one, wrapping round to the first.
                    val due = repository.getDueCards().first()
                    val index = due.indexOfFirst { it.id == FlashcardWidgetStore.currentCardId(context, id) }
                    FlashcardWidgetStore.setCurrentCard(context, id, due.getOrNull((index + 1) % due.size.coerceAtLeast(1))?.id)
                }
                updateWidget(context, AppWidgetManager.getInstance(context), id)
            } finally {
                pending.finish()
            }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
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

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach { FlashcardWidgetStore.remove(context, it) }
    }

    private suspend fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val due = repository.getDueCards().first()
        val storedId = FlashcardWidgetStore.currentCardId(context, appWidgetId)
        // A card that is no longer due (reviewed or deleted) gives way to the first due card.
        val card = due.firstOrNull { it.id == storedId } ?: due.firstOrNull()
        if (card?.id != storedId) FlashcardWidgetStore.setCurrentCard(context, appWidgetId, card?.id)
        val revealed = card != null && FlashcardWidgetStore.isRevealed(context, appWidgetId)

        val views = RemoteViews(context.packageName, R.layout.widget_flashcard)
        views.setOnClickPendingIntent(
            R.id.widget_root,
            PendingIntent.getActivity(
                context, 0, Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
        views.setTextViewText(R.id.card_due_chip, due.size.toString())
        views.setTextViewText(R.id.card_question, card?.question ?: context.getString(R.string.widget_cards_none_due))
        views.setTextViewText(R.id.card_answer, card?.answer.orEmpty())
        views.setViewVisibility(R.id.card_answer, if (revealed) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.card_reveal, if (card != null && !revealed) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.card_next, if (card != null) View.VISIBLE else View.GONE)
        views.setOnClickPendingIntent(R.id.card_reveal, actionIntent(context, ACTION_REVEAL, appWidgetId))
        views.setOnClickPendingIntent(R.id.card_next, actionIntent(context, ACTION_NEXT, appWidgetId))

        WidgetAppearance.setCompactContent(views, due.size.toString(), context.getString(R.string.widget_title_cards))
        appWidgetManager.updateAppWidget(
            appWidgetId,
            WidgetAppearance.forWidget(context, views, WidgetKind.Cards, appWidgetId)
        )
    }

    // One request code per (widget, action), so each instance keeps its own targets.
    private fun actionIntent(context: Context, action: String, appWidgetId: Int): PendingIntent =
        PendingIntent.getBroadcast(
            context, appWidgetId * 2 + if (action == ACTION_NEXT) 1 else 0,
            Intent(context, FlashcardWidgetProvider::class.java)
                .setAction(action)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
}
