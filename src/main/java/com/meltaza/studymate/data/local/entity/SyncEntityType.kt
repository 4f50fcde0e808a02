/*
 * Holds the string tags that name each kind of syncable record.
 */
package com.meltaza.studymate.data.local.entity

object SyncEntityType {
    const val SUBJECT = "subject"
    const val CHAPTER = "chapter"
    const val SESSION = "session"
    const val EXAM = "exam"
    const val REVISION = "revision"
    const val FLASHCARD = "flashcard"
    const val SETTINGS = "settings"

    /**
     * Lists every tag once, with subjects first and settings last, so code that iterates it sees
     * the kinds in this order.
     */
    val ORDERED: List<String> = listOf(
        SUBJECT, CHAPTER, SESSION, EXAM, REVISION, FLASHCARD, SETTINGS
    )
}
