package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.ChapterEntity
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.Chapter
import kotlinx.coroutines.flow.FlowCollector

class ChaptersForSubjectCollector<T>(private val collector: FlowCollector<List<Chapter>>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST")
        val entities = value as List<ChapterEntity>
        collector.emit(entities.map { it.toDomain() })
    }
}
