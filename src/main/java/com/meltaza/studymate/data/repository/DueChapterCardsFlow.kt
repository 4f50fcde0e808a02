package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.domain.model.Flashcard
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the due cards of a chapter from entities to domain flashcards. */
internal class DueChapterCardsFlow(
    private val source: Flow<List<FlashcardEntity>>,
) : Flow<List<Flashcard>> {
    override suspend fun collect(collector: FlowCollector<List<Flashcard>>) {
        // A new collector wraps each downstream, so each collect call maps the source's emissions
        // independently of other collectors.
        source.collect(DueChapterCardsCollector(collector))
    }
}
