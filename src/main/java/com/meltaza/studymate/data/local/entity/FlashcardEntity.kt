/*
 * Holds a flashcard with its review state: ease, interval, repetition and lapse counts, and due
 * time.
 */
package com.meltaza.studymate.data.local.entity

/**
 * New cards default to being due at once; each time default reads the clock on its own.
 */
data class FlashcardEntity(
    val id: Long = 0L,
    val subjectId: Long,
    val chapterId: Long? = null,
    val question: String,
    val answer: String,
    val easeFactor: Double = 2.5,
    val intervalDays: Int = 0,
    val repetitions: Int = 0,
    val lapses: Int = 0,
    val totalReviews: Int = 0,
    val dueAtMillis: Long = System.currentTimeMillis(),
    val lastReviewedAtMillis: Long? = null,
    val createdAt: Long = System.currentTimeMillis()
)
