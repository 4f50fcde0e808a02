/*
 * Presents an upstream flow of flashcard entity lists as Flashcard lists; DueCardsCollector maps
 * without filtering, so the upstream alone decides which cards appear.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.domain.model.Flashcard
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DueCardsFlow(
    private val upstream: Flow<List<FlashcardEntity>>,
) : Flow<List<Flashcard>> {
    override suspend fun collect(collector: FlowCollector<List<Flashcard>>) {
        upstream.collect(DueCardsCollector(collector))
    }
}
