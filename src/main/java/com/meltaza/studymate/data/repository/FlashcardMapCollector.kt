/*
 * Converts each emitted list of flashcard entities into domain flashcards and forwards it to the
 * wrapped collector, one list per emission and in the same order.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.Flashcard
import kotlinx.coroutines.flow.FlowCollector

class FlashcardMapCollector(private val collector: FlowCollector<List<Flashcard>>) :
    FlowCollector<List<FlashcardEntity>> {
    override suspend fun emit(value: List<FlashcardEntity>) {
        collector.emit(value.map { it.toDomain() })
    }
}
