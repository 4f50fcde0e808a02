/*
 * Room row for an exam, tied to a subject by subjectId and a copied subjectName.
 */
package com.meltaza.studymate.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * targetGrade, notes and createdAt have defaults.
 */
@Entity(tableName = "exams")
data class ExamEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val subjectId: Long,
    val subjectName: String,
    val examTitle: String,
    val examDateMillis: Long,
    val targetGrade: String = "A+",
    val notes: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
