package com.meltaza.studymate.presentation.focus

import com.meltaza.studymate.domain.model.Chapter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collects chapters for the currently selected subject, keeps the selected
 * chapter or picks the first unfinished one, and auto-adjusts start/end pages.
 */
internal class ChapterListCollector(
    private val viewModel: FocusViewModel,
) : FlowCollector<List<Chapter>> {

    override suspend fun emit(chapterList: List<Chapter>) {
        viewModel._uiState.update { ui ->
            // Keep the selected chapter, else the first unfinished one, else the first one
            val selectedChapter = chapterList.firstOrNull { it.id == ui.selectedChapterId }
                ?: chapterList.firstOrNull { !it.isCompleted }
                ?: chapterList.firstOrNull()

            // Auto-adjust Start Page and End Page based on the selected chapter
            val startPg = if (selectedChapter != null) {
                (selectedChapter.currentPage + 1).coerceIn(
                    selectedChapter.startPage,
                    selectedChapter.endPage,
                )
            } else {
                // With no chapter, the typed start page is kept if it is numeric, else page 1 is
                // used.
                ui.startPage.toIntOrNull() ?: 1
            }
            // End sits one before start, so a fresh range counts zero pages. For example, start 12
            // gives end 11.
            val endPg = startPg - 1

            // While a session is active or saving, the page fields are left as they are.
            ui.copy(
                chapters = chapterList,
                selectedChapterId = selectedChapter?.id,
                startPage = if (hasActiveSession(ui)) ui.startPage else startPg.toString(),
                endPage = if (hasActiveSession(ui)) ui.endPage else endPg.toString(),
            )
        }
    }
}
