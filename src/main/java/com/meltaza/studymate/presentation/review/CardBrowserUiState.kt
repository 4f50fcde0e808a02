/*
 * Immutable snapshot of the card browser screen; a default instance is empty and still loading.
 */
package com.meltaza.studymate.presentation.review

import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.Flashcard
import com.meltaza.studymate.domain.model.Subject

data class CardBrowserUiState(
    val cards: List<Flashcard> = emptyList(),
    val chapters: List<Chapter> = emptyList(),
    val filter: CardFilter = CardFilter.ALL,
    val totalCount: Int = 0,
    val leechCount: Int = 0,
    val subjects: List<Subject> = emptyList(),
    val isLoading: Boolean = true
) {
    /**
     * Rebuilt on each read; chapter number 3 gives "Ch 3", and duplicate ids keep the last.
     */
    val chapterLabels: Map<Long, String>
        get() = chapters.associate { it.id to "Ch ${it.chapterNumber}" }
}
