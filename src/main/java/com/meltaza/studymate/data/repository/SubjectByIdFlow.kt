package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.SubjectEntity
import com.meltaza.studymate.domain.model.Subject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that maps a nullable [SubjectEntity] to a nullable domain [Subject].
 */
class SubjectByIdFlow(private val source: Flow<SubjectEntity?>) : Flow<Subject?> {
    override suspend fun collect(collector: FlowCollector<Subject?>) {
        // One Subject? is emitted per upstream value, in the same order.
        source.collect(SubjectByIdCollector(collector))
    }
}
