package com.meltaza.studymate.presentation.focus

import com.meltaza.studymate.domain.model.TodayProgress
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collects today's aggregated progress from the repository and updates the UI state.
 */
internal class TodayProgressCollector(
    private val viewModel: FocusViewModel,
) : FlowCollector<TodayProgress> {

    override suspend fun emit(progress: TodayProgress) {
        // Each emission replaces todayProgress as a whole. Other fields are left unchanged.
        viewModel._uiState.update { state ->
            state.copy(todayProgress = progress)
        }
    }
}
