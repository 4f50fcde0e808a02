/*
 * Keeps each widget instance's bound subject id in a private SharedPreferences file, with one key
 * per appWidgetId built from a fixed prefix. The provider reads the binding on every update, the
 * configure flow saves it, and instance deletion removes it.
 */
package com.meltaza.studymate.presentation.widget

import android.content.Context
import android.content.SharedPreferences

/**
 * Persists which subject id a given widget instance is bound to, as one SharedPreferences key
 * per appWidgetId.
 */
object SubjectWidgetStore {

    private const val PREFS_NAME = "subject_widget_prefs"
    private const val KEY_PREFIX = "subject_id_"
    /**
     * Sentinel for an absent key, so a subject whose id is -1 would read back as unbound.
     */
    private const val NO_VALUE = -1L

    fun saveSubjectId(context: Context, appWidgetId: Int, subjectId: Long) {
        // apply writes asynchronously; later reads in this process see the new value from the
        // in-memory map.
        prefs(context).edit().putLong(KEY_PREFIX + appWidgetId, subjectId).apply()
    }

    fun getSubjectId(context: Context, appWidgetId: Int): Long? =
        prefs(context).getLong(KEY_PREFIX + appWidgetId, NO_VALUE).takeIf { it != NO_VALUE }

    fun remove(context: Context, appWidgetId: Int) {
        prefs(context).edit().remove(KEY_PREFIX + appWidgetId).apply()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
