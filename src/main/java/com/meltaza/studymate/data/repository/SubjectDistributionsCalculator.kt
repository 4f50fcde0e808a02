package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.StudySessionEntity
import com.meltaza.studymate.data.local.entity.SubjectEntity
import com.meltaza.studymate.domain.model.SubjectDistribution

/**
 * Pure calculator that groups sessions by subject and computes per-subject pages, minutes
 * and share of all pages read.
 */
internal class SubjectDistributionsCalculator {

    /**
     * @param sessions Flat list of StudySessionEntity rows
     * @param subjects Subject rows to report on
     * @return Ordered list of SubjectDistribution, largest slice first
     */
    operator fun invoke(
        sessions: List<StudySessionEntity>,
        subjects: List<SubjectEntity>
    ): List<SubjectDistribution> {
        // The floor of 1 keeps the division defined when nothing was read. For example, 0 pages
        // total gives 0/1, so every percentage is 0.
        val totalPages = sessions.sumOf { it.pagesRead }.coerceAtLeast(1)
        val sessionsBySubject = sessions.groupBy { it.subjectId }

        // Only the given subjects are reported. Sessions whose subjectId matches none of them
        // still count toward totalPages, so percentages can sum below 1.
        return subjects
            .map { subject ->
                val subjectSessions = sessionsBySubject[subject.id] ?: emptyList()
                val pages = subjectSessions.sumOf { it.pagesRead }
                val minutes = subjectSessions.sumOf { it.durationMinutes }
                SubjectDistribution(
                    subjectId = subject.id,
                    subjectName = subject.name,
                    colorHex = subject.colorHex,
                    totalPages = pages,
                    totalMinutes = minutes,
                    percentage = (pages.toFloat() / totalPages).coerceIn(0f, 1f)
                )
            }
            .sortedByDescending { it.totalPages }
    }
}
