/*
 * Builds one RetentionStat per subject from flashcards, summing review and lapse counts and
 * ordering the result by most reviews first.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.data.local.entity.SubjectEntity
import com.meltaza.studymate.domain.model.RetentionStat

/**
 * Groups flashcards by subject and computes per-subject retention statistics.
 */
internal fun computeRetentionStats(
    cards: List<FlashcardEntity>,
    subjects: List<SubjectEntity>,
): List<RetentionStat> {
    return cards.groupBy { it.subjectId }
        .mapNotNull { (subjectId, grouped) ->
            val subject = subjects.firstOrNull { it.id == subjectId } ?: return@mapNotNull null
            RetentionStat(
                subjectId = subjectId,
                subjectName = subject.name,
                colorHex = subject.colorHex,
                cardCount = grouped.size,
                totalReviews = grouped.sumOf { it.totalReviews },
                lapses = grouped.sumOf { it.lapses }
            )
        }
        .sortedByDescending { it.totalReviews }
}
