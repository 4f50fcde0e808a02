/*
 * Holds the form state for logging one study session and turns it into a StudySession that is
 * saved through the repository. On creation it collects the subject list and picks a subject.
 * Picking a subject starts a chapter collection that fills in a default chapter and page range.
 * Later picks and edits each replace part of the single LogSessionUiState exposed as a StateFlow.
 * End-page edits are clamped to the selected chapter's end page, or else to the subject's total
 * pages. saveSession checks the subject and page range, then inserts on viewModelScope and calls
 * onSuccess only after the insert returns.
 */
package com.meltaza.studymate.presentation.session

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.repository.StudyRepository
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LogSessionViewModel(
    private val repository: StudyRepository,
    initialSubjectId: Long? = null
) : ViewModel() {

    private val _uiState = MutableStateFlow(LogSessionUiState())
    val uiState: StateFlow<LogSessionUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Each emission of the subject list runs selection again. A positive initialSubjectId
            // wins, falling back to the first subject if no id matches. Otherwise the current
            // selection is kept, or the first subject is taken when nothing is selected yet.
            // Because selectSubject runs on every emission, the chapter and page range are reset
            // whenever the subject list changes.
            repository.getAllSubjects().collect { subjects ->
                val current = _uiState.value.selectedSubject
                val targetSubject = when {
                    initialSubjectId != null && initialSubjectId > 0L ->
                        subjects.firstOrNull { it.id == initialSubjectId } ?: subjects.firstOrNull()
                    current == null -> subjects.firstOrNull()
                    else -> current
                }
                _uiState.update { it.copy(subjects = subjects) }
                if (targetSubject != null) {
                    selectSubject(targetSubject)
                }
            }
        }
    }

    /**
     * Holds the running chapter collection so that picking another subject cancels the old stream
     * before a new one starts.
     */
    private var chaptersJob: Job? = null

    /**
     * Each call replaces the collection of the previous subject's chapters, and every chapter
     * emission resets the chapter and page range to defaults.
     */
    fun selectSubject(subject: Subject) {
        chaptersJob?.cancel()
        chaptersJob = viewModelScope.launch {
            _uiState.update { it.copy(selectedSubject = subject) }
            repository.getChaptersForSubject(subject.id).collect { chapters ->
                val defaultChapter = chapters.firstOrNull { !it.isCompleted } ?: chapters.firstOrNull()
                // Example: a chapter spanning pages 20–45 with currentPage 18 gives startPage 20
                // and endPage min(29, 45) = 29, so pagesRead is 10. Without chapters, a subject
                // currentPage of 0 becomes 1 and endPage becomes min(10, totalPages).
                val startPage = defaultChapter?.let { it.currentPage.coerceAtLeast(it.startPage) }
                    ?: subject.currentPage.coerceAtLeast(1)
                // pagesRead is floored at 1 even if the cap pushes endPage below startPage.
                val endPage = defaultChapter?.let { min(startPage + 9, it.endPage) }
                    ?: min(startPage + 9, subject.totalPages)
                
                _uiState.update {
                    it.copy(
                        chapters = chapters,
                        selectedChapter = defaultChapter,
                        startPage = startPage,
                        endPage = endPage,
                        pagesRead = (endPage - startPage + 1).coerceAtLeast(1)
                    )
                }
            }
        }
    }

    fun selectChapter(chapter: Chapter) {
        val startPage = chapter.currentPage.coerceAtLeast(chapter.startPage)
        val endPage = min(startPage + 9, chapter.endPage)
        _uiState.update {
            it.copy(
                selectedChapter = chapter,
                startPage = startPage,
                endPage = endPage,
                pagesRead = (endPage - startPage + 1).coerceAtLeast(1)
            )
        }
    }

    /**
     * The selected chapter's end page wins over the subject's total pages. With neither selected,
     * Int.MAX_VALUE leaves the clamp with no upper bound.
     */
    private fun effectiveMaxPage(state: LogSessionUiState = _uiState.value): Int =
        state.selectedChapter?.endPage ?: state.selectedSubject?.totalPages ?: Int.MAX_VALUE

    fun updateEndPage(page: Int) {
        val state = _uiState.value
        val maxPage = effectiveMaxPage(state)
        // The lower bound is 0, not startPage. So a page below the start gives pagesRead 0, for
        // example start 20 and page 15. saveSession then rejects that range.
        val clamped = page.coerceIn(0, maxPage)
        val pages = (clamped - state.startPage + 1).coerceAtLeast(0)
        _uiState.update {
            it.copy(
                endPage = clamped,
                pagesRead = pages
            )
        }
    }

    fun adjustEndPage(delta: Int) {
        val state = _uiState.value
        val maxPage = effectiveMaxPage(state)
        // Unlike updateEndPage, this keeps the end page at or above startPage. Example: end 29,
        // delta -15 and start 20 give 20, so pagesRead becomes 1.
        val newPage = (state.endPage + delta).coerceIn(state.startPage, maxPage)
        updateEndPage(newPage)
    }

    fun updateDuration(minutes: Int) {
        // The duration is floored at one minute, so zero or negative input becomes 1.
        _uiState.update { it.copy(durationMinutes = minutes.coerceAtLeast(1)) }
    }

    fun updateDate(dateMillis: Long) {
        _uiState.update { it.copy(selectedDateMillis = dateMillis) }
    }

    fun updateNote(note: String) {
        _uiState.update { it.copy(note = note) }
    }

    fun saveSession(onSuccess: () -> Unit) {
        val state = _uiState.value
        val subject = state.selectedSubject
        if (subject == null) {
            _uiState.update { it.copy(errorMessage = "Please select a subject") }
            return
        }
        // Validation runs before any coroutine starts, so errors appear at once and nothing is
        // inserted.
        if (state.startPage <= 0 || state.endPage <= 0 || state.endPage < state.startPage) {
            _uiState.update { it.copy(errorMessage = "Please enter a valid page range") }
            return
        }

        viewModelScope.launch {
            // Clears any earlier error message when the save begins.
            _uiState.update { it.copy(isSaving = true, errorMessage = null) }
            try {
                val session = StudySession(
                    subjectId = subject.id,
                    subjectName = subject.name,
                    subjectColorHex = subject.colorHex,
                    bookTitle = subject.bookTitle,
                    chapterId = state.selectedChapter?.id,
                    chapterNumber = state.selectedChapter?.chapterNumber,
                    chapterTitle = state.selectedChapter?.title,
                    startPage = state.startPage,
                    endPage = state.endPage,
                    pagesRead = state.pagesRead,
                    durationMinutes = state.durationMinutes,
                    dateMillis = state.selectedDateMillis,
                    note = state.note
                )
                repository.insertSession(session)
                _uiState.update { it.copy(isSaving = false, isSavedSuccess = true) }
                // onSuccess runs on viewModelScope only after insertSession returns. A failure in
                // the insert skips it and shows the exception's localized message instead.
                onSuccess()
            } catch (e: Exception) {
                _uiState.update { it.copy(isSaving = false, errorMessage = e.localizedMessage ?: "Failed to save") }
            }
        }
    }

    companion object {
        /**
         * The returned factory always builds a LogSessionViewModel with the given repository and
         * subject id, and casts it to T without checking modelClass.
         */
        fun provideFactory(
            repository: StudyRepository,
            initialSubjectId: Long? = null
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return LogSessionViewModel(repository, initialSubjectId) as T
            }
        }
    }
}
