package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.data.local.model.PopulatedSession
import com.meltaza.studymate.domain.model.StudySession
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a raw list of PopulatedSession rows into domain StudySession objects.
 *
 * Missing subject or book data falls back to "General", "#10B981" and an empty title.
 */
class TodaySessionsMapCollector(
    private val downstream: FlowCollector<List<StudySession>>
) : FlowCollector<List<PopulatedSession>> {
    override suspend fun emit(value: List<PopulatedSession>) {
        // Row order is kept and an empty list is still emitted. Chapter fields stay nullable; only
        // subject name, colour and book title get fallbacks.
        downstream.emit(value.map { ps ->
            ps.session.toDomain(
                subjectName = ps.subjectName ?: "General",
                subjectColorHex = ps.subjectColorHex ?: "#10B981",
                bookTitle = ps.bookTitle ?: "",
                chapterNumber = ps.chapterNumber,
                chapterTitle = ps.chapterTitle
            )
        })
    }
}
