package com.meltaza.studymate.data.sync

/**
 * Firestore collection names for StudyMate sync.
 */
object FirestorePaths {

    /**
     * Root collection name. collectionFor below throws IllegalArgumentException for any entity
     * type it does not list.
     */
    const val USERS = "users"

    /**
     * Collection holding one document per entity of the given [entityType].
     */
    fun collectionFor(entityType: String): String = when (entityType) {
        "subject" -> "subjects"
        "chapter" -> "chapters"
        "session" -> "sessions"
        "exam" -> "exams"
        "revision" -> "revisions"
        "flashcard" -> "flashcards"
        "settings" -> "settings"
        else -> throw IllegalArgumentException("Unknown sync entity type: $entityType")
    }
}
