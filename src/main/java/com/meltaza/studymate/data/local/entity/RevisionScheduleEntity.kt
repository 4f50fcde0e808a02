/*
 * Stores one scheduled chapter revision, keeping chapter and subject names alongside their ids,
 * plus completion state.
 */
package com.meltaza.studymate.data.local.entity

data class RevisionScheduleEntity(
    val id: Long = 0L,
    val chapterId: Long,
    val subjectId: Long,
    val chapterTitle: String,
    val subjectName: String,
    val intervalDay: Int,
    val scheduledDateMillis: Long,
    val isCompleted: Boolean = false,
    val completedAtMillis: Long? = null
)
