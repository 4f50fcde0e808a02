/*
 * Presents an upstream flow of flashcard entity lists as a flow of DeckSummary values, one summary
 * per list, through a DeckSummaryCollector.
 */
package com.meltaza.studymate.data.repository

import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.domain.model.DeckSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeckSummaryFlow(
    private val upstream: Flow<List<FlashcardEntity>>,
) : Flow<DeckSummary> {
    override suspend fun collect(collector: FlowCollector<DeckSummary>) {
        upstream.collect(DeckSummaryCollector(collector))
    }
}
