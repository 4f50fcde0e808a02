package com.meltaza.studymate.domain.model

/**
 * Retention statistics for a single subject.
 * retentionRate is in range [0.0, 1.0] — higher = better recall.
 * hasEnoughData is true once totalReviews reaches MIN_REVIEWS_FOR_RETENTION.
 */
data class RetentionStat(
    val subjectId: Long,
    val subjectName: String,
    val colorHex: String,
    val cardCount: Int,
    val totalReviews: Int,
    val lapses: Int
) {
    /**
     * Zero reviews gives 0 instead of dividing by zero. coerceIn clamps when lapses exceed
     * totalReviews. Example: 12 reviews, 3 lapses gives 0.75.
     */
    val retentionRate: Float get() =
        if (totalReviews > 0) ((totalReviews - lapses).toFloat() / totalReviews).coerceIn(0f, 1f)
        else 0f

    val hasEnoughData: Boolean get() = totalReviews >= MIN_REVIEWS_FOR_RETENTION

    /**
     * toInt truncates, so 0.999 shows "99%".
     */
    val percentFormatted: String get() = "${(retentionRate * 100).toInt()}%"

    companion object {
        const val MIN_REVIEWS_FOR_RETENTION = 10
    }
}
