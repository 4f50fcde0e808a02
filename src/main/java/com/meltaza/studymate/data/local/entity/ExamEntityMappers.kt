/*
 * Maps an exam between its database row and the Exam domain model.
 */
package com.meltaza.studymate.data.local.entity

import com.meltaza.studymate.domain.model.Exam

/**
 * remainingPages has no column, so callers supply it, and it is 0 when omitted.
 */
fun ExamEntity.toDomain(remainingPages: Int = 0) = Exam(
    id = id,
    subjectId = subjectId,
    subjectName = subjectName,
    examTitle = examTitle,
    examDateMillis = examDateMillis,
    targetGrade = targetGrade,
    notes = notes,
    remainingPages = remainingPages
)

/**
 * createdAt is not passed, so it takes the time of this conversion.
 */
fun Exam.toEntity() = ExamEntity(
    id = id,
    subjectId = subjectId,
    subjectName = subjectName,
    examTitle = examTitle,
    examDateMillis = examDateMillis,
    targetGrade = targetGrade,
    notes = notes
)
