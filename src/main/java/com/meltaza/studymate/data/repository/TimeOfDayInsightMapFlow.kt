/*
 * Lazily turns a flow of session lists into a flow of hourly insights, doing no work until it is
 * collected.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.StudySessionEntity
import com.meltaza.studymate.domain.model.TimeOfDayInsight
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Wraps a flow of sessions into a flow of TimeOfDayInsight. */
class TimeOfDayInsightMapFlow(
    private val source: Flow<List<StudySessionEntity>>
) : Flow<TimeOfDayInsight> {
    override suspend fun collect(collector: FlowCollector<TimeOfDayInsight>) {
        // Each collect restarts the upstream and wraps the caller's collector, so every list is
        // mapped before it arrives.
        source.collect(TimeOfDayInsightMapCollector(collector))
    }
}
