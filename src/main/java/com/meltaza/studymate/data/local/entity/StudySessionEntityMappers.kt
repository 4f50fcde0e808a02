package com.meltaza.studymate.data.local.entity

import com.meltaza.studymate.domain.model.StudySession

// ─── StudySession Mapping ─────────────────────────────────────────────

internal fun StudySessionEntity.toDomain(
    subjectName: String = "",
    subjectColorHex: String = "#10B981",
    bookTitle: String = "",
    chapterNumber: Int? = null,
    chapterTitle: String? = null
) = StudySession(
    id = id, subjectId = subjectId, subjectName = subjectName,
    subjectColorHex = subjectColorHex, bookTitle = bookTitle,
    chapterId = chapterId, chapterNumber = chapterNumber, chapterTitle = chapterTitle,
    startPage = startPage, endPage = endPage, pagesRead = pagesRead,
    durationMinutes = durationMinutes, dateMillis = dateMillis,
    note = note, createdAt = createdAt
)

/**
 * Drops the subject and chapter display fields, so they must be supplied again when mapping back
 * to the domain model.
 */
internal fun StudySession.toEntity() = StudySessionEntity(
    id = id, subjectId = subjectId, chapterId = chapterId,
    startPage = startPage, endPage = endPage, pagesRead = pagesRead,
    durationMinutes = durationMinutes, dateMillis = dateMillis,
    note = note, createdAt = createdAt
)
