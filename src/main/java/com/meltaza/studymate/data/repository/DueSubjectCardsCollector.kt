/*
 * Turns each emitted list of flashcard entities into domain flashcards and forwards it to the
 * wrapped collector; DueSubjectCardsFlow collects its source through it.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.Flashcard
import kotlinx.coroutines.flow.FlowCollector

internal class DueSubjectCardsCollector(
    private val downstream: FlowCollector<List<Flashcard>>,
) : FlowCollector<List<FlashcardEntity>> {
    override suspend fun emit(value: List<FlashcardEntity>) {
        // Each source emission yields exactly one downstream emission, in the same order.
        downstream.emit(value.map { it.toDomain() })
    }
}
