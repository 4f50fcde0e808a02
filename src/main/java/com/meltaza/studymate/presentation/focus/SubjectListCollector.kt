package com.meltaza.studymate.presentation.focus

import com.meltaza.studymate.domain.model.Subject
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collects subjects from the repository, auto-selects the first subject if none
 * is selected, loads chapters for the selected subject, and syncs start/end pages.
 */
internal class SubjectListCollector(
    private val viewModel: FocusViewModel,
) : FlowCollector<List<Subject>> {

    override suspend fun emit(list: List<Subject>) {
        viewModel._uiState.update { state ->
            val selectedId = if (state.selectedSubjectId == null && list.isNotEmpty()) {
                list.first().id
            } else {
                // An existing selection is kept even if it is missing from the new list.
                state.selectedSubjectId
            }
            // Calculate correct page values based on selected subject
            val subject = list.find { it.id == selectedId }
            val nextPage = (subject?.currentPage ?: 0) + 1
            // This is the page after currentPage, capped at totalPages. For example, 40 of 40
            // gives 40. With no matching subject it gives 1.
            val startPg = nextPage.coerceAtMost(subject?.totalPages ?: nextPage)
            // An end one below start reads as zero pages.
            val endPg = startPg - 1

            state.copy(
                subjects = list,
                selectedSubjectId = selectedId,
                startPage = if (hasActiveSession(state)) state.startPage else startPg.toString(),
                endPage = if (hasActiveSession(state)) state.endPage else endPg.toString(),
            )
        }
        // Load chapters for the selected subject
        viewModel._uiState.value.selectedSubjectId?.let { viewModel.loadChaptersForSubject(it) }
    }
}
