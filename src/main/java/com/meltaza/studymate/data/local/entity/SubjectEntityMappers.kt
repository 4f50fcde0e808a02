/*
 * Copies every Subject field one to one between the Room row and the domain model in both
 * directions, so a round trip keeps all values.
 */
package com.meltaza.studymate.data.local.entity

import com.meltaza.studymate.domain.model.Subject

// ─── Mapping Functions ────────────────────────────────────────────────

internal fun SubjectEntity.toDomain() = Subject(
    id = id, name = name, bookTitle = bookTitle, author = author,
    colorHex = colorHex, iconName = iconName, startPage = startPage,
    totalPages = totalPages, currentPage = currentPage,
    isCompleted = isCompleted, createdAt = createdAt
)

internal fun Subject.toEntity() = SubjectEntity(
    id = id, name = name, bookTitle = bookTitle, author = author,
    colorHex = colorHex, iconName = iconName, startPage = startPage,
    totalPages = totalPages, currentPage = currentPage,
    isCompleted = isCompleted, createdAt = createdAt
)
