package com.meltaza.studymate.data.repository

import com.meltaza.studymate.domain.model.DeckSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeckSummaryFlow(
    private val upstream: Flow<*>,
) : Flow<DeckSummary> {
    override suspend fun collect(collector: FlowCollector<DeckSummary>) {
        // Each upstream list yields exactly one DeckSummary, in the same order.
        upstream.collect(DeckSummaryCollector(collector))
    }
}
