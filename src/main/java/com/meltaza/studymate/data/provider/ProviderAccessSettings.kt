/*
 * Keeps on/off switches for provider reads in a private preferences file: one master switch under
 * ENABLED and one per table name. A switch that was never written reads as true. Reads need both
 * switches on.
 */
package com.meltaza.studymate.data.provider

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

object ProviderAccessSettings {
    const val ENABLED = "enabled"

    fun preferences(context: Context): SharedPreferences = context.getSharedPreferences("provider_access", Context.MODE_PRIVATE)
    fun enabled(context: Context, key: String = ENABLED) = preferences(context).getBoolean(key, true)

    fun setEnabled(context: Context, key: String, enabled: Boolean) {
        // Only the master key or a contract table name may be stored.
        require(key == ENABLED || key in StudyMateContract.columns)
        preferences(context).edit().putBoolean(key, enabled).apply()
        // Every table URI is notified, so observers re-query and see the new access state.
        StudyMateContract.columns.keys.forEach { table ->
            context.contentResolver.notifyChange(Uri.parse("content://${StudyMateContract.AUTHORITY}/$table"), null)
        }
    }

    fun enforceRead(context: Context, collection: String) {
        if (!enabled(context) || !enabled(context, collection)) {
            throw SecurityException("Access disabled in StudyMate Settings > ContentProvider")
        }
    }
}
