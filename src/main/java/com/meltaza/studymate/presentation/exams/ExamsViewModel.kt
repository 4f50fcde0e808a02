/*
 * Builds the exams screen state by merging the repository's exam and subject streams, and hands
 * add and delete requests to the repository in viewModelScope. uiState is derived only from those
 * streams, so a write shows up only once the repository emits again.
 */
package com.meltaza.studymate.presentation.exams

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.meltaza.studymate.domain.model.Exam
import com.meltaza.studymate.domain.repository.StudyRepository

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ExamsViewModel(private val repository: StudyRepository) : ViewModel() {

    /**
     * combine waits until both flows have emitted, then re-emits on each later value from either
     * flow. Exams are ordered smallest daysRemaining first. The flow stays active 5 s after the
     * last collector leaves.
     */
    val uiState: StateFlow<ExamsUiState> = combine(
        repository.getAllExams(),
        repository.getAllSubjects()
    ) { exams, subjects ->
        ExamsUiState(
            exams = exams.sortedBy { it.daysRemaining },
            subjects = subjects,
            isLoading = false
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = ExamsUiState(isLoading = true)
    )

    fun addExam(exam: Exam) {
        // Returns at once, and the caller is not told when the insert finishes.
        viewModelScope.launch { repository.insertExam(exam) }
    }

    fun deleteExam(examId: Long) {
        viewModelScope.launch { repository.deleteExam(examId) }
    }

    companion object {
        /**
         * create ignores modelClass and always builds an ExamsViewModel, so the unchecked cast
         * holds only when this class is requested.
         */
        fun provideFactory(repository: StudyRepository): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return ExamsViewModel(repository) as T
                }
            }
    }
}
