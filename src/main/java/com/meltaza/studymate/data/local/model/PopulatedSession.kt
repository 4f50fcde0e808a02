/*
 * Carries one study session row with its fields embedded by Room, alongside nullable subject, book
 * and chapter details.
 */
package com.meltaza.studymate.data.local.model

import androidx.room.Embedded
import com.meltaza.studymate.data.local.entity.StudySessionEntity

data class PopulatedSession(
    @Embedded val session: StudySessionEntity,
    val subjectName: String?,
    val subjectColorHex: String?,
    val bookTitle: String?,
    val chapterNumber: Int?,
    val chapterTitle: String?
)
