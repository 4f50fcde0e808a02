package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.RevisionScheduleEntity
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.RevisionItem
import kotlinx.coroutines.flow.FlowCollector

class RevisionMapCollector<T>(private val collector: FlowCollector<List<RevisionItem>>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // T is erased, so only List is checked here; wrong elements throw ClassCastException
        // during map.
        @Suppress("UNCHECKED_CAST")
        val entities = value as List<RevisionScheduleEntity>
        collector.emit(entities.map { it.toDomain() })
    }
}
