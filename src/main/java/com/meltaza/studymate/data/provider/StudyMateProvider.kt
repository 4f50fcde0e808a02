/*
 * Answers read-only queries over three Room tables. route checks each URI first, and the access
 * switches are enforced next. Projection, selection and sort order are then checked against the
 * contract's column lists and rebuilt into SQL with bound arguments. The database comes from Koin
 * on first use, together with an observer that turns Room table invalidations into content URI
 * change notifications. All writes throw.
 */
package com.meltaza.studymate.data.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.BaseColumns

import androidx.room.InvalidationTracker
import androidx.sqlite.db.SimpleSQLiteQuery

import com.meltaza.studymate.data.local.StudyMateDatabase

import org.koin.core.context.GlobalContext

class StudyMateProvider : ContentProvider() {
    /**
     * Lazy, so the Koin lookup and observer registration happen once, on first query rather than
     * in onCreate.
     */
    private val database by lazy {
        GlobalContext.get().get<StudyMateDatabase>().also { db ->
            db.invalidationTracker.addObserver(object : InvalidationTracker.Observer("subjects", "chapters", "study_sessions") {
                override fun onInvalidated(tables: Set<String>) {
                    tables.forEach { table ->
                        context!!.contentResolver.notifyChange(Uri.parse("content://${StudyMateContract.AUTHORITY}/$table"), null)
                    }
                }
            })
        }
    }

    override fun onCreate() = true

    private fun route(uri: Uri): Pair<String, Long?> {
        require(uri.scheme == "content" && uri.authority == StudyMateContract.AUTHORITY)
        val segments = uri.pathSegments
        require(segments.size in 1..2 && segments[0] in StudyMateContract.columns) { "Unsupported URI: $uri" }
        // "subjects" gives a null id and "subjects/3" gives 3, while "subjects/abc" throws.
        val id = segments.getOrNull(1)?.toLongOrNull() ?: if (segments.size == 2) throw IllegalArgumentException("Invalid ID") else null
        require(id == null || id > 0) { "ID must be positive" }
        require(uri.query == null) { "Use selectionArgs for filters" }
        return segments[0] to id
    }

    /**
     * For example, "subjects/3" gives
     * "vnd.android.cursor.item/vnd.com.meltaza.studymate.provider.subjects".
     */
    override fun getType(uri: Uri): String {
        val (table, id) = route(uri)
        val kind = if (id == null) "dir" else "item"
        return "vnd.android.cursor.$kind/vnd.com.meltaza.studymate.provider.$table"
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val (table, id) = route(uri)
        // _ID is accepted as an alias; column() maps it to the id column.
        val allowed = StudyMateContract.columns.getValue(table) + BaseColumns._ID
        ProviderAccessSettings.enforceRead(requireNotNull(context), table)
        // A null projection returns every allowed column, including _ID.
        val columns = projection?.toList() ?: allowed
        require(columns.isNotEmpty()) { "Empty projection" }
        // Rejects names outside allowed and back-quotes the rest, so only listed identifiers reach
        // the SQL text.
        fun column(name: String) = name.also { require(it in allowed) { "Unsupported column: $it" } }
            .let { "`${if (it == BaseColumns._ID) "id" else it}`" }
        // For example, projection ["_ID", "name"] gives `id` AS `_ID`, `name` AS `name`.
        val projected = columns.joinToString { "${column(it)} AS `$it`" }
        val where = mutableListOf<String>()
        val args = mutableListOf<Any>()
        // The id clause goes in first, so its argument precedes the caller's selectionArgs,
        // matching placeholder order.
        id?.let { where += "id = ?"; args += it }
        // Only "column op ?" filters joined by AND are accepted, one argument each
        if (!selection.isNullOrBlank()) {
            val parts = selection.trim().split(Regex("\\s+AND\\s+", RegexOption.IGNORE_CASE))
            // For example, "name = ? AND isCompleted = ?" splits into two parts and needs exactly
            // two arguments.
            require(parts.size == selectionArgs?.size ?: 0) { "One argument per filter required" }
            parts.forEach {
                val part = Regex("([A-Za-z_][A-Za-z0-9_]*)\\s*(=|!=|<=|>=|<|>)\\s*\\?").matchEntire(it.trim())
                    ?: throw IllegalArgumentException("Only column comparisons with ? joined by AND are supported")
                where += "${column(part.groupValues[1])} ${part.groupValues[2]} ?"
            }
            args.addAll(selectionArgs!!)
        } else require(selectionArgs.isNullOrEmpty()) { "Arguments require selection" }
        // Each comma-separated item must be a column, optionally followed by ASC or DESC. For
        // example, "name desc, id" becomes `name` desc, `id` ASC.
        val order = if (sortOrder.isNullOrBlank()) "id ASC" else sortOrder.split(',').joinToString {
            val part = Regex("([A-Za-z_][A-Za-z0-9_]*)(?:\\s+(ASC|DESC))?", RegexOption.IGNORE_CASE)
                .matchEntire(it.trim()) ?: throw IllegalArgumentException("Unsupported sort order")
            "${column(part.groupValues[1])} ${part.groupValues[2].ifEmpty { "ASC" }}"
        }
        val sql = "SELECT $projected FROM `$table`" + (if (where.isEmpty()) "" else " WHERE ${where.joinToString(" AND ")}") +
            " ORDER BY $order"
        return database.query(SimpleSQLiteQuery(sql, args.toTypedArray()), null).apply {
            // The table URI here matches what the invalidation observer and setEnabled notify, so
            // the cursor reports changes.
            setNotificationUri(context!!.contentResolver, Uri.parse("content://${StudyMateContract.AUTHORITY}/$table"))
        }
    }

    /**
     * Every write entry point throws UnsupportedOperationException.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("Read-only provider")
    override fun bulkInsert(uri: Uri, values: Array<out ContentValues>): Int = throw UnsupportedOperationException("Read-only provider")
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("Read-only provider")
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException("Read-only provider")
}
