package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.Flashcard
import kotlinx.coroutines.flow.FlowCollector

class DueCardsCollector(
    private val downstream: FlowCollector<List<Flashcard>>,
) : FlowCollector<List<FlashcardEntity>> {
    override suspend fun emit(value: List<FlashcardEntity>) {
        // Every entity is mapped and none is filtered here, so count and order pass through.
        downstream.emit(value.map { it.toDomain() })
    }
}
