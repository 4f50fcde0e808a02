/*
 * Wraps a flow of session lists so that each collection subscribes to the source and emits one
 * StreakInfo per list through StreakInfoCollector.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.StudySessionEntity
import com.meltaza.studymate.domain.model.StreakInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Computes streak info from study sessions flow.
 */
class StreakInfoFlow(
    private val source: Flow<List<StudySessionEntity>>
) : Flow<StreakInfo> {

    override suspend fun collect(collector: FlowCollector<StreakInfo>) {
        source.collect(StreakInfoCollector(collector))
    }
}
