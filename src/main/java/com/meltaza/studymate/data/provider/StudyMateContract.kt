/*
 * Declares the provider authority, the read permission name, the URIs of the three tables, and the
 * column names the provider exposes.
 */
package com.meltaza.studymate.data.provider

import android.net.Uri

object StudyMateContract {
    const val AUTHORITY = "com.meltaza.studymate.provider"
    const val READ_PERMISSION = "com.meltaza.studymate.permission.READ_STUDY_DATA"
    val SUBJECTS_URI: Uri = Uri.parse("content://$AUTHORITY/subjects")
    val CHAPTERS_URI: Uri = Uri.parse("content://$AUTHORITY/chapters")
    val SESSIONS_URI: Uri = Uri.parse("content://$AUTHORITY/study_sessions")

    /**
     * Each key is both the URI path segment and the SQL table name. Its list holds the only
     * columns that may be projected, filtered or sorted; the provider adds BaseColumns._ID on top.
     */
    internal val columns: Map<String, List<String>> = mapOf(
        "subjects" to listOf(
            "id", "name", "bookTitle",
            "author", "colorHex", "iconName", "startPage", "totalPages",
            "currentPage", "isCompleted", "createdAt"
        ),
        "chapters" to listOf(
            "id", "subjectId", "chapterNumber", "title", "startPage", "endPage",
            "isCompleted", "currentPage"
        ),
        "study_sessions" to listOf(
            "id", "subjectId", "chapterId", "startPage", "endPage", "pagesRead",
            "durationMinutes", "dateMillis", "note", "createdAt"
        )
    )
}
