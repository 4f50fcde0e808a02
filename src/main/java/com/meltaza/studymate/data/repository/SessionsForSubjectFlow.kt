/*
 * Adapts a flow of populated session rows into a flow of domain StudySession lists by wrapping
 * each collector in a mapping collector.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.model.PopulatedSession
import com.meltaza.studymate.domain.model.StudySession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SessionsForSubjectFlow(
    private val upstream: Flow<List<PopulatedSession>>,
) : Flow<List<StudySession>> {

    /**
     * Each collection subscribes to upstream anew; nothing is cached between collectors.
     */
    override suspend fun collect(collector: FlowCollector<List<StudySession>>) {
        upstream.collect(SessionsForSubjectMappingCollector(collector))
    }
}
