package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.DeckSummary
import kotlinx.coroutines.flow.FlowCollector

class DeckSummaryCollector<T>(
    private val downstream: FlowCollector<DeckSummary>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val entities = value as List<FlashcardEntity>
        // Read once so every card is judged due against the same instant; a new time is taken for
        // each emission.
        val now = System.currentTimeMillis()
        val flashcards = entities.map { it.toDomain() }
        // An empty list gives zero for every count.
        val summary =
            DeckSummary(
                totalCards = flashcards.size,
                dueCards = flashcards.count { it.isDue(now) },
                newCards = flashcards.count { it.isNew },
                leeches = flashcards.count { it.isLeech },
            )
        downstream.emit(summary)
    }
}
