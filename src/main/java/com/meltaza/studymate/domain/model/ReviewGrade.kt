package com.meltaza.studymate.domain.model

/**
 * Recall quality grades, each mapped to a quality score.
 *
 * - AGAIN → quality=1: treated as a lapse
 * - HARD  → quality=3: correct but difficult
 * - GOOD  → quality=4: correct with effort
 * - EASY  → quality=5: effortless recall
 */
enum class ReviewGrade(val label: String, val quality: Int) {
    AGAIN("Again", quality = 1),  // "I didn't recall at all"
    HARD("Hard",   quality = 3),  // "I recalled with effort"
    GOOD("Good",   quality = 4),  // "I recalled correctly"
    EASY("Easy",   quality = 5);  // "It was effortless"

    /**
     * The threshold 3 sits between AGAIN (1) and HARD (3). Changing either quality value or this
     * threshold changes which grades count as lapses.
     */
    val isLapse: Boolean get() = quality < 3  // only AGAIN counts as a lapse
}
