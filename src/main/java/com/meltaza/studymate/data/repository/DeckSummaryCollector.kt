/*
 * Turns each emitted list of flashcard entities into one DeckSummary of counts and passes it
 * downstream.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.DeckSummary
import kotlinx.coroutines.flow.FlowCollector

class DeckSummaryCollector(
    private val downstream: FlowCollector<DeckSummary>,
) : FlowCollector<List<FlashcardEntity>> {
    override suspend fun emit(value: List<FlashcardEntity>) {
        // The clock is read once per list, so every card in it is checked against the same
        // instant.
        val now = System.currentTimeMillis()
        val flashcards = value.map { it.toDomain() }
        // The counts are taken independently, so one card can add to several of them; an empty
        // list gives all zeros.
        downstream.emit(
            DeckSummary(
                totalCards = flashcards.size,
                dueCards = flashcards.count { it.isDue(now) },
                newCards = flashcards.count { it.isNew },
                leeches = flashcards.count { it.isLeech },
            )
        )
    }
}
