package com.meltaza.studymate.data.sync

import android.content.Context
import android.content.SharedPreferences

/**
 * Persists per-user sync cursors, the last sync time and auth-gate state.
 */
class SyncPrefs(context: Context) {

    /**
     * One private file holds every user's cursors plus the global keys, so clearing it resets all
     * of them together.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("studymate_sync", Context.MODE_PRIVATE)

    // ── Per-entity cursors ───────────────────────────────────────────────────

    /** Returns the stored cursor for [entityType] and [ownerUid]. Defaults to 0. */
    fun cursor(ownerUid: String, entityType: String): Long =
        prefs.getLong(cursorKey(ownerUid, entityType), 0L)

    /** Persists the cursor for [entityType] and [ownerUid]. */
    fun setCursor(ownerUid: String, entityType: String, value: Long) {
        // apply() updates memory at once but writes to disk later, so a crash right after can
        // bring back the older cursor.
        prefs.edit().putLong(cursorKey(ownerUid, entityType), value).apply()
    }

    /** Returns the stored server-time cursor for [entityType] and [ownerUid]. Defaults to 0. */
    fun serverCursor(ownerUid: String, entityType: String): Long =
        prefs.getLong(serverCursorKey(ownerUid, entityType), 0L)

    /** Persists the server-time cursor for [entityType] and [ownerUid]. */
    fun setServerCursor(ownerUid: String, entityType: String, value: Long) {
        prefs.edit().putLong(serverCursorKey(ownerUid, entityType), value).apply()
    }

    // ── Last sync and auth-gate state ────────────────────────────────────────

    /** The epoch millis of the most recent successful sync, or 0 if never synced. */
    var lastSyncedAtMillis: Long
        get() = prefs.getLong(KEY_LAST_SYNCED, 0L)
        set(value) {
            prefs.edit().putLong(KEY_LAST_SYNCED, value).apply()
        }

    /** The UID of the most recently signed-in user, or null if never signed in. */
    var lastSignedInUid: String?
        get() = prefs.getString(KEY_LAST_UID, null)
        set(value) {
            // A null value removes the key, so lastSignedInUid reads null again.
            prefs.edit().putString(KEY_LAST_UID, value).apply()
        }

    /** True once the user has seen the auth gate screen. */
    var hasSeenAuthGate: Boolean
        get() = prefs.getBoolean(KEY_SEEN_GATE, false)
        set(value) {
            prefs.edit().putBoolean(KEY_SEEN_GATE, value).apply()
        }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private fun cursorKey(ownerUid: String, entityType: String) =
        "cursor_${ownerUid}_$entityType"

    /**
     * For ownerUid "u1" and entityType "notes" this gives "server_cursor_u1_notes"; the prefix
     * keeps it apart from the cursorKey entry.
     */
    private fun serverCursorKey(ownerUid: String, entityType: String) =
        "server_cursor_${ownerUid}_$entityType"

    companion object {
        private const val KEY_LAST_SYNCED = "last_synced_at"
        private const val KEY_LAST_UID = "last_signed_in_uid"
        private const val KEY_SEEN_GATE = "has_seen_auth_gate"
    }
}
