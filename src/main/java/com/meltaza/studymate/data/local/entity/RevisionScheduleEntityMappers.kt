/*
 * Maps revision schedule rows to and from the domain revision item, copying all nine fields
 * unchanged.
 */
package com.meltaza.studymate.data.local.entity

import com.meltaza.studymate.domain.model.RevisionItem

/**
 * completedAtMillis stays null whenever the row has none, even if isCompleted is true.
 */
fun RevisionScheduleEntity.toDomain(): RevisionItem = RevisionItem(
    id = id,
    chapterId = chapterId,
    subjectId = subjectId,
    chapterTitle = chapterTitle,
    subjectName = subjectName,
    intervalDay = intervalDay,
    scheduledDateMillis = scheduledDateMillis,
    isCompleted = isCompleted,
    completedAtMillis = completedAtMillis
)

/**
 * Passes isCompleted and completedAtMillis explicitly, so the entity defaults of false and null
 * never apply.
 */
fun RevisionItem.toEntity(): RevisionScheduleEntity = RevisionScheduleEntity(
    id = id,
    chapterId = chapterId,
    subjectId = subjectId,
    chapterTitle = chapterTitle,
    subjectName = subjectName,
    intervalDay = intervalDay,
    scheduledDateMillis = scheduledDateMillis,
    isCompleted = isCompleted,
    completedAtMillis = completedAtMillis
)
