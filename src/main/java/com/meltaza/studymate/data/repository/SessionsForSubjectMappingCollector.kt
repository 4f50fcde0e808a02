/*
 * Converts each list emitted by the session flow into domain sessions and forwards it downstream,
 * one emission out for each emission in.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.model.PopulatedSession
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.StudySession
import kotlinx.coroutines.flow.FlowCollector

internal class SessionsForSubjectMappingCollector(
    private val downstream: FlowCollector<List<StudySession>>,
) : FlowCollector<List<PopulatedSession>> {

    override suspend fun emit(value: List<PopulatedSession>) {
        // Sessions without a subject name or color get fixed defaults, and a missing book title
        // becomes an empty string, while chapter fields are passed through and may stay null.
        downstream.emit(
            value.map { populated ->
                populated.session.toDomain(
                    subjectName = populated.subjectName ?: "General",
                    subjectColorHex = populated.subjectColorHex
                        ?: "#10B981",
                    bookTitle = populated.bookTitle.orEmpty(),
                    chapterNumber = populated.chapterNumber,
                    chapterTitle = populated.chapterTitle,
                )
            },
        )
    }
}
