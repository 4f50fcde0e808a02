/*
 * Wraps an entity flow so that collecting it yields domain flashcard lists; nothing runs until
 * collect is called, and each collect starts a new upstream collection.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.domain.model.Flashcard
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FlashcardMapFlow(private val flow: Flow<List<FlashcardEntity>>) : Flow<List<Flashcard>> {
    override suspend fun collect(collector: FlowCollector<List<Flashcard>>) {
        flow.collect(FlashcardMapCollector(collector))
    }
}
