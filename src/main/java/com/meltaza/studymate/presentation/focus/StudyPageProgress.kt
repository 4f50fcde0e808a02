package com.meltaza.studymate.presentation.focus

/**
 * Counts every inclusive page in a studied range, including zero first pages.
 * Invalid ranges count as zero rather than as a negative contribution.
 */
fun completedStudyPages(start: Int, end: Int): Int =
    (end.toLong() - start.toLong() + 1L)
        .coerceIn(0L, Int.MAX_VALUE.toLong())
        .toInt()

/**
 * Moves the end page by [delta], keeping it between one before [start]
 * and [maximum] (never below one before [start]).
 */
fun advanceStudyPage(start: Int, end: Int, delta: Int, maximum: Int): Int =
    (end.toLong() + delta.toLong())
        .coerceIn(
            (start - 1).toLong(),
            maximum.coerceAtLeast(start - 1).toLong(),
        ).toInt()
