/*
 * Builds a study session from the subject, the optional chapter, the page range and the pending
 * duration, date and notes, then inserts it through the repository. After that it closes the log
 * dialog, resets all three timers and moves the page fields past the saved range. onSuccess runs
 * only when every step completes. Cancellation is rethrown so it still propagates, and any other
 * exception clears isSaving and stores its message in saveError.
 */
package com.meltaza.studymate.presentation.focus

import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun FocusViewModel.saveStudySession(
    subjectId: Long,
    subject: Subject,
    chapter: Chapter?,
    startPg: Int,
    endPg: Int,
    sessionState: FocusUiState,
    onSuccess: () -> Unit,
) {
    try {
        // pagesRead is the inclusive count and is never negative: pages 10 to 14 give 5, and an
        // empty range such as 10 to 9 gives 0.
        val session = StudySession(
            subjectId = subjectId,
            subjectName = subject.name,
            subjectColorHex = subject.colorHex,
            bookTitle = subject.bookTitle,
            chapterId = chapter?.id,
            chapterNumber = chapter?.chapterNumber,
            chapterTitle = chapter?.title,
            startPage = startPg,
            endPage = endPg,
            pagesRead = (endPg - startPg + 1).coerceAtLeast(0),
            durationMinutes = sessionState.pendingDurationMinutes,
            dateMillis = sessionState.selectedDate.time,
            note = sessionState.studyNotes.trim(),
        )
        val insertedId = repository.insertSession(session)
        _uiState.update {
            it.copy(
                studyNotes = "",
                isLogDialogOpen = false,
                isSaving = false,
                lastSavedSession = session.copy(id = insertedId),
            )
        }
        resetStopwatch()
        resetPomodoro()
        resetPageTimer()
        // Advance to next pages for next session
        val nextStart = (endPg + 1).coerceAtMost(effectiveMaxPage())
        _uiState.update {
            it.copy(
                startPage = nextStart.toString(),
                endPage = (nextStart - 1).toString(),
            )
        }
        onSuccess()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        _uiState.update { it.copy(isSaving = false, saveError = e.message) }
    }
}
