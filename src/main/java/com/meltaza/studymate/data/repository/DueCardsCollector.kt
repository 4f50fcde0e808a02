package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.Flashcard
import kotlinx.coroutines.flow.FlowCollector

class DueCardsCollector<T>(
    private val downstream: FlowCollector<List<Flashcard>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Unchecked cast on the untyped upstream. Every entity is mapped and none is filtered
        // here, so count and order pass through.
        val entities = value as List<FlashcardEntity>
        downstream.emit(entities.map { it.toDomain() })
    }
}
