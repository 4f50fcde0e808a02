/*
 * Runs a flashcard review session. The init block subscribes to subjects and loads a due-card
 * queue, either for one subject or for all subjects sorted by nearest upcoming exam. Grading drops
 * the first queue entry, saves the review in the background and, for lapses, appends the reviewed
 * card to the tail. Manual adds and service-generated cards are inserted and then trigger a queue
 * reload, which also resets the session counters. All screen state lives in one StateFlow that
 * every method changes by copying it.
 */
package com.meltaza.studymate.presentation.review

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltaza.studymate.data.remote.CardGenerationResult
import com.meltaza.studymate.data.remote.GeminiFlashcardService
import com.meltaza.studymate.domain.model.Flashcard
import com.meltaza.studymate.domain.model.ReviewGrade
import com.meltaza.studymate.domain.repository.StudyRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReviewViewModel(
    private val repository: StudyRepository,
    private val cardService: GeminiFlashcardService,
    private val subjectId: Long?,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ReviewUiState())
    val uiState: StateFlow<ReviewUiState> = _uiState.asStateFlow()

    /**
     * Holds the chapter subscription so that picking another subject cancels the previous one.
     * Without this, two flows could both write composerChapters.
     */
    private var chaptersJob: Job? = null

    init {
        repository.getAllSubjects()
            .onEach { subjects -> _uiState.update { it.copy(subjects = subjects) } }
            .launchIn(viewModelScope)
        loadQueue()
        // When the screen is opened for a fixed subject, the composer's chapter list is preloaded
        // for that subject.
        subjectId?.let(::onComposerSubjectSelected)
    }

    private fun loadQueue() {
        viewModelScope.launch {
            val due = if (subjectId != null) {
                // first() takes a single snapshot, so the queue does not follow later database
                // changes. It changes only when loadQueue runs again.
                repository.getDueCardsForSubject(subjectId).first()
            } else {
                prioritizeByExam(repository.getDueCards().first())
            }
            // A fresh session: reset the reveal state and the counters.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    queue = due,
                    isAnswerShown = false,
                    reviewedCount = 0,
                    againCount = 0,
                    startingCount = due.size,
                )
            }
        }
    }

    // Orders due cards nearest-exam first. Cards whose subject has no upcoming exam
    // sort last. Only reached in the "all subjects" queue mode.
    private suspend fun prioritizeByExam(due: List<Flashcard>): List<Flashcard> {
        if (due.isEmpty()) return due
        // Past exams are filtered out before grouping, and each subject keeps its smallest
        // daysRemaining. For example, upcoming exams 3 and 10 days away for one subject map that
        // subject to 3.
        val nearestExamBySubject = repository.getAllExams().first()
            .filter { it.examDateMillis >= System.currentTimeMillis() }
            .groupBy { it.subjectId }
            .mapValues { (_, exams) -> exams.minOf { it.daysRemaining } }
        if (nearestExamBySubject.isEmpty()) return due
        // Subjects with no upcoming exam get Long.MAX_VALUE and sort last. sortedBy is stable, so
        // cards from the same subject keep the repository's order.
        return due.sortedBy { nearestExamBySubject[it.subjectId] ?: Long.MAX_VALUE }
    }

    fun onComposerSubjectSelected(subjectId: Long) {
        chaptersJob?.cancel()
        chaptersJob = repository.getChaptersForSubject(subjectId)
            .onEach { chapters -> _uiState.update { it.copy(composerChapters = chapters) } }
            .launchIn(viewModelScope)
    }

    fun revealAnswer() = _uiState.update { it.copy(isAnswerShown = true) }

    fun grade(grade: ReviewGrade) {
        val state = _uiState.value
        // Grading does nothing when there is no current card.
        val card = state.currentCard ?: return
        // The repository write is launched without waiting, so the queue update below happens
        // immediately.
        viewModelScope.launch { repository.reviewCard(card, grade) }
        // Lapses (Again) recycle to the end of the session so they recur before it ends, carrying the
        // lapse so the next grade builds on it.
        val remaining = state.queue.drop(1)
        // For example, a lapse on A turns the queue [A, B, C] into [B, C, A'], where A' is the
        // result of card.review(grade). Any other grade gives [B, C].
        val newQueue = if (grade.isLapse) remaining + card.review(grade) else remaining
        _uiState.update {
            it.copy(
                queue = newQueue,
                reviewedCount = it.reviewedCount + 1,
                againCount = if (grade.isLapse) it.againCount + 1 else it.againCount,
                isAnswerShown = false,
            )
        }
    }

    /**
     * Reloads from the repository, so reviewedCount and againCount start again from zero.
     */
    fun reviewAgain() = loadQueue()

    fun addCard(subjectId: Long, chapterId: Long?, question: String, answer: String) {
        // Blank input only sets an error and inserts nothing. Valid text is trimmed before it is
        // stored.
        if (question.isBlank() || answer.isBlank()) {
            _uiState.update { it.copy(error = "A card needs both a question and an answer.") }
            return
        }
        viewModelScope.launch {
            repository.insertCard(
                Flashcard(
                    subjectId = subjectId,
                    chapterId = chapterId,
                    question = question.trim(),
                    answer = answer.trim(),
                ),
            )
            _uiState.update { it.copy(message = "Card added.", error = null) }
            // The reload restarts the session, so counters from the current round are lost.
            loadQueue()
        }
    }

    fun generateFromPhotos(
        subjectId: Long,
        chapterId: Long?,
        images: List<ByteArray>,
        chapterTitle: String,
        cloze: Boolean,
    ) = generate(subjectId, chapterId) { key ->
        cardService.generateFromPages(key, images, chapterTitle, cloze)
    }

    fun generateFromTopic(subjectId: Long, chapterId: Long?, topic: String, cloze: Boolean) {
        // An unknown subject id falls back to an empty string for the name passed to the service.
        val subjectName = _uiState.value.subjects.find { it.id == subjectId }?.name.orEmpty()
        generate(subjectId, chapterId) { key ->
            cardService.generateFromTopic(key, topic, subjectName, cloze)
        }
    }

    private fun generate(
        subjectId: Long,
        chapterId: Long?,
        call: suspend (String) -> CardGenerationResult,
    ) {
        // Drops the request while another generation is running. The flag itself is set only once
        // the coroutine starts.
        if (_uiState.value.isGenerating) return
        viewModelScope.launch {
            _uiState.update { it.copy(isGenerating = true, error = null, message = null) }
            // The key is read from the first emission of the user settings on every generation.
            val apiKey = repository.getUserSettings().first().geminiApiKey
            // A failure clears isGenerating and shows the service's message, and no cards are
            // inserted.
            when (val result = call(apiKey)) {
                is CardGenerationResult.Failure ->
                    _uiState.update { it.copy(isGenerating = false, error = result.message) }
                is CardGenerationResult.Success -> {
                    // Every generated card is given the subject and chapter chosen by the caller.
                    repository.insertCards(
                        result.cards.map {
                            Flashcard(
                                subjectId = subjectId,
                                chapterId = chapterId,
                                question = it.question,
                                answer = it.answer,
                            )
                        },
                    )
                    _uiState.update {
                        it.copy(isGenerating = false, message = "Added ${result.cards.size} cards.")
                    }
                    loadQueue()
                }
            }
        }
    }

    /**
     * Clears both the error banner and the info banner together.
     */
    fun clearMessages() = _uiState.update { it.copy(error = null, message = null) }
}
