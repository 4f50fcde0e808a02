/*
 * Reading states of a chapter, as derived by Chapter.status.
 */
package com.meltaza.studymate.domain.model

enum class ChapterStatus { COMPLETED, IN_PROGRESS, UPCOMING }
