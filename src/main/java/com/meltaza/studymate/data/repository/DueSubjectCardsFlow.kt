package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.domain.model.Flashcard
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the due cards of a subject from entities to domain flashcards. */
internal class DueSubjectCardsFlow(
    private val source: Flow<List<FlashcardEntity>>,
) : Flow<List<Flashcard>> {
    override suspend fun collect(collector: FlowCollector<List<Flashcard>>) {
        // Each collect call wraps its own downstream in a new collector, so concurrent collectors
        // share no mapping state.
        source.collect(DueSubjectCardsCollector(collector))
    }
}
