/*
 * Converts between a challenges row and the StudyChallenge domain model, copying all ten fields
 * one to one in both directions.
 */
package com.meltaza.studymate.data.local.entity

import com.meltaza.studymate.domain.model.StudyChallenge

fun ChallengeEntity.toDomain() = StudyChallenge(
    id = id,
    title = title,
    description = description,
    targetType = targetType,
    targetValue = targetValue,
    currentValue = currentValue,
    durationDays = durationDays,
    startDateMillis = startDateMillis,
    isCompleted = isCompleted,
    rewardXp = rewardXp
)

/**
 * The id is carried over unchanged, so an id of 0 still lets Room assign the key on insert.
 */
fun StudyChallenge.toEntity() = ChallengeEntity(
    id = id,
    title = title,
    description = description,
    targetType = targetType,
    targetValue = targetValue,
    currentValue = currentValue,
    durationDays = durationDays,
    startDateMillis = startDateMillis,
    isCompleted = isCompleted,
    rewardXp = rewardXp
)
