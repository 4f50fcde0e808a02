/*
 * Maps each emitted list of joined session rows to domain study sessions, filling in defaults for
 * absent joined values before passing the list to the wrapped collector.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.data.local.model.PopulatedSession
import com.meltaza.studymate.domain.model.StudySession
import kotlinx.coroutines.flow.FlowCollector

class SessionMapCollector(private val collector: FlowCollector<List<StudySession>>) :
    FlowCollector<List<PopulatedSession>> {
    override suspend fun emit(value: List<PopulatedSession>) {
        collector.emit(
            value.map { populated ->
                populated.session.toDomain(
                    subjectName = populated.subjectName ?: "General",
                    subjectColorHex = populated.subjectColorHex ?: "#10B981",
                    bookTitle = populated.bookTitle ?: "",
                    chapterNumber = populated.chapterNumber,
                    chapterTitle = populated.chapterTitle
                )
            }
        )
    }
}
