package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.ChapterEntity
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.Chapter
import kotlinx.coroutines.flow.FlowCollector

class ChaptersForSubjectCollector(private val collector: FlowCollector<List<Chapter>>) :
    FlowCollector<List<ChapterEntity>> {
    override suspend fun emit(value: List<ChapterEntity>) {
        collector.emit(value.map { it.toDomain() })
    }
}
