package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.ExamEntity
import com.meltaza.studymate.data.local.entity.SubjectEntity
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.Exam

internal object ExamListMapper {
    /**
     * Subjects are scanned once per exam; with duplicate subject ids, the first match wins.
     */
    suspend operator fun invoke(exams: List<ExamEntity>, subjects: List<SubjectEntity>): List<Exam> =
        exams.map { exam ->
            // Pages left in the exam's subject, never below zero; 0 when the subject is missing
            val remaining = subjects
                .firstOrNull { it.id == exam.subjectId }
                ?.let { maxOf(0, it.totalPages - it.currentPage) }
                ?: 0
            // For example, totalPages 300 and currentPage 120 pass 180.
            exam.toDomain(remaining)
        }
}
