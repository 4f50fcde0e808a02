package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.Flashcard
import kotlinx.coroutines.flow.FlowCollector

class FlashcardMapCollector<T>(private val collector: FlowCollector<List<Flashcard>>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast checks only that value is a List; an element of another type fails inside map.
        @Suppress("UNCHECKED_CAST")
        val entities = value as List<FlashcardEntity>
        collector.emit(entities.map { it.toDomain() })
    }
}
