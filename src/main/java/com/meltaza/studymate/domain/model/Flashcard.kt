package com.meltaza.studymate.domain.model

import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

/**
 * A spaced-repetition flashcard.
 *
 * Scheduling state follows the SM-2 algorithm (see [review]).
 *
 * @property subjectId the subject this card belongs to.
 * @property chapterId optional chapter the card belongs to (null = subject-level).
 * @property easeFactor SM-2 ease factor (default 2.5, floor [MIN_EASE]).
 * @property intervalDays current interval between reviews, in days.
 * @property repetitions consecutive successful reviews; resets to 0 on lapse.
 * @property lapses total failures; cards reaching [LEECH_THRESHOLD] are leeches.
 * @property dueAtMillis when this card next becomes due; new cards are due immediately.
 */
data class Flashcard(
    val id: Long = 0,
    val subjectId: Long,
    val chapterId: Long? = null,
    val question: String,
    val answer: String,
    val easeFactor: Double = DEFAULT_EASE,
    val intervalDays: Int = 0,
    val repetitions: Int = 0,
    val lapses: Int = 0,
    val totalReviews: Int = 0,
    val dueAtMillis: Long = System.currentTimeMillis(),
    val lastReviewedAtMillis: Long? = null,
    val createdAt: Long = System.currentTimeMillis(),
) {
    /**
     * A lapsed card also has zero repetitions, so the review timestamp is what keeps it from
     * counting as new.
     */
    val isNew: Boolean get() = repetitions == 0 && lastReviewedAtMillis == null

    val isLeech: Boolean get() = lapses >= LEECH_THRESHOLD

    /** A card is due when its scheduled time has arrived. New cards are due immediately. */
    fun isDue(nowMillis: Long = System.currentTimeMillis()): Boolean = dueAtMillis <= nowMillis

    /**
     * SM-2 update: apply a [grade] and return the rescheduled card.
     *
     *  Interval growth for a passing review:
     *   - 1st success → 1 day
     *   - 2nd success → 6 days
     *   - later       → previous interval × updated ease factor
     * A failed review resets the interval to 1 day and increments [lapses].
     * Ease drifts with the grade and is floored at [MIN_EASE].
     */
    fun review(grade: ReviewGrade, nowMillis: Long = System.currentTimeMillis()): Flashcard {
        val q = grade.quality
        // Ease is updated on every grade, lapses included: quality 5 adds 0.1, 4 leaves it, 3
        // subtracts 0.14, 0 subtracts 0.8.
        val newEase = (easeFactor + (0.1 - (5 - q) * (0.08 + (5 - q) * 0.02)))
            .coerceAtLeast(MIN_EASE)
        val newRepetitions: Int
        val newInterval: Int
        // A lapse keeps the lowered ease, so the card regrows more slowly afterwards.
        if (grade.isLapse) {
            newRepetitions = 0
            newInterval = 1
        } else {
            newRepetitions = repetitions + 1
            // Later intervals use the new ease, e.g. 6 days × 2.5 = 15 days; rounding never yields
            // below 1.
            newInterval = when (newRepetitions) {
                1 -> 1
                2 -> 6
                else -> (intervalDays * newEase).roundToLong().toInt().coerceAtLeast(1)
            }
        }
        // The next due time counts from this review, not from the previous due time, so late
        // reviews are not penalised.
        return copy(
            easeFactor = newEase,
            repetitions = newRepetitions,
            intervalDays = newInterval,
            lapses = if (grade.isLapse) lapses + 1 else lapses,
            totalReviews = totalReviews + 1,
            lastReviewedAtMillis = nowMillis,
            dueAtMillis = nowMillis + TimeUnit.DAYS.toMillis(newInterval.toLong()),
        )
    }

    companion object {
        const val DEFAULT_EASE = 2.5
        const val MIN_EASE = 1.3
        /** Lapse count at/above which a card is considered a troublesome "leech". */
        const val LEECH_THRESHOLD = 4
    }
}
