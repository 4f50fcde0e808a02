package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.SubjectEntity
import com.meltaza.studymate.data.local.entity.toDomain
import com.meltaza.studymate.domain.model.Subject
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that maps a nullable [SubjectEntity] to a nullable domain [Subject].
 */
class SubjectByIdCollector(private val collector: FlowCollector<Subject?>) :
    FlowCollector<SubjectEntity?> {
    override suspend fun emit(value: SubjectEntity?) {
        // A null entity passes through as a null Subject instead of failing.
        collector.emit(value?.toDomain())
    }
}
