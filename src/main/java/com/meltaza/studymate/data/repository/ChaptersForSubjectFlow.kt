/*
 * Presents an upstream flow of chapter entity lists as a flow of Chapter lists by handing each
 * collection to a ChaptersForSubjectCollector.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.ChapterEntity
import com.meltaza.studymate.domain.model.Chapter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChaptersForSubjectFlow(
    private val upstream: Flow<List<ChapterEntity>>,
) : Flow<List<Chapter>> {
    override suspend fun collect(collector: FlowCollector<List<Chapter>>) {
        // Each call of collect starts its own upstream collection with a fresh collector.
        upstream.collect(ChaptersForSubjectCollector(collector))
    }
}
