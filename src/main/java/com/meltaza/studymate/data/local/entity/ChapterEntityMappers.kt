/*
 * Converts between a chapters row and the Chapter domain model, copying every field one to one.
 */
package com.meltaza.studymate.data.local.entity

import com.meltaza.studymate.domain.model.Chapter

fun ChapterEntity.toDomain() = Chapter(
    id = id,
    subjectId = subjectId,
    chapterNumber = chapterNumber,
    title = title,
    startPage = startPage,
    endPage = endPage,
    isCompleted = isCompleted,
    currentPage = currentPage
)

/**
 * currentPage is always passed, so the entity default of startPage - 1 is never used here.
 */
fun Chapter.toEntity() = ChapterEntity(
    id = id,
    subjectId = subjectId,
    chapterNumber = chapterNumber,
    title = title,
    startPage = startPage,
    endPage = endPage,
    isCompleted = isCompleted,
    currentPage = currentPage
)
