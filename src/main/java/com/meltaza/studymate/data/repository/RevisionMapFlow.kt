/*
 * Exposes revision schedule entities as domain revision items by sending each collection of this
 * flow through a new RevisionMapCollector that wraps the caller's collector.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.RevisionScheduleEntity
import com.meltaza.studymate.domain.model.RevisionItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RevisionMapFlow(private val flow: Flow<List<RevisionScheduleEntity>>) :
    Flow<List<RevisionItem>> {
    override suspend fun collect(collector: FlowCollector<List<RevisionItem>>) {
        flow.collect(RevisionMapCollector(collector))
    }
}
