package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.RevisionScheduleEntity
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.RevisionItem
import kotlinx.coroutines.flow.FlowCollector

class RevisionMapCollector(private val collector: FlowCollector<List<RevisionItem>>) :
    FlowCollector<List<RevisionScheduleEntity>> {
    override suspend fun emit(value: List<RevisionScheduleEntity>) {
        collector.emit(value.map { it.toDomain() })
    }
}
