package com.meltaza.studymate.presentation.widget

import android.content.Context
import android.content.SharedPreferences

/**
 * Persists each flashcard widget's current card and whether its answer is showing.
 *
 * Scoped per widget id so two flashcard widgets on the home screen don't clobber each other.
 */
object FlashcardWidgetStore {
    private const val PREFS_NAME = "flashcard_widget_prefs"
    /**
     * Keys are suffixed with the widget id, for example "card_id_12".
     */
    private const val KEY_CARD = "card_id_"
    private const val KEY_REVEALED = "revealed_"
    /**
     * getLong cannot return null, so -1 marks "no card". A stored id of -1 reads back as no card.
     */
    private const val NO_CARD = -1L

    fun currentCardId(context: Context, appWidgetId: Int): Long? {
        val stored = prefs(context).getLong(KEY_CARD + appWidgetId, NO_CARD)
        return stored.takeIf { it != NO_CARD }
    }

    fun isRevealed(context: Context, appWidgetId: Int): Boolean =
        prefs(context).getBoolean(KEY_REVEALED + appWidgetId, false)

    fun setCurrentCard(context: Context, appWidgetId: Int, cardId: Long?) {
        prefs(context).edit().apply {
            // Passing null deletes the stored card instead of writing the sentinel.
            if (cardId == null) remove(KEY_CARD + appWidgetId) else putLong(KEY_CARD + appWidgetId, cardId)
            // A fresh card always starts face-down.
            putBoolean(KEY_REVEALED + appWidgetId, false)
        }.apply()
    }

    fun setRevealed(context: Context, appWidgetId: Int, revealed: Boolean) {
        prefs(context).edit().putBoolean(KEY_REVEALED + appWidgetId, revealed).apply()
    }

    /**
     * Clears both keys, so this id later reads as no card and not revealed.
     */
    fun remove(context: Context, appWidgetId: Int) {
        prefs(context).edit()
            .remove(KEY_CARD + appWidgetId)
            .remove(KEY_REVEALED + appWidgetId)
            .apply()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
