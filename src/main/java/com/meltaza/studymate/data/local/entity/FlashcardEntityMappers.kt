/*
 * Converts flashcards between the storage entity and the domain model by copying each field
 * unchanged in both directions.
 */
package com.meltaza.studymate.data.local.entity

import com.meltaza.studymate.domain.model.Flashcard

/**
 * Copies all thirteen fields by name, so a field added to both classes needs a line in each
 * mapper.
 */
fun FlashcardEntity.toDomain(): Flashcard = Flashcard(
    id = id,
    subjectId = subjectId,
    chapterId = chapterId,
    question = question,
    answer = answer,
    easeFactor = easeFactor,
    intervalDays = intervalDays,
    repetitions = repetitions,
    lapses = lapses,
    totalReviews = totalReviews,
    dueAtMillis = dueAtMillis,
    lastReviewedAtMillis = lastReviewedAtMillis,
    createdAt = createdAt
)

/**
 * Every argument is passed, so the entity's clock-based defaults never replace the domain
 * timestamps.
 */
fun Flashcard.toEntity(): FlashcardEntity = FlashcardEntity(
    id = id,
    subjectId = subjectId,
    chapterId = chapterId,
    question = question,
    answer = answer,
    easeFactor = easeFactor,
    intervalDays = intervalDays,
    repetitions = repetitions,
    lapses = lapses,
    totalReviews = totalReviews,
    dueAtMillis = dueAtMillis,
    lastReviewedAtMillis = lastReviewedAtMillis,
    createdAt = createdAt
)
