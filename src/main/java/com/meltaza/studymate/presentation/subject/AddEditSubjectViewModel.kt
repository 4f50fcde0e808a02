/*
 * Holds the form state for creating or editing a subject and its chapter page ranges, exposed as
 * one StateFlow that every action changes through copy-based updates. On construction it either
 * loads a stored subject with its chapters once from the repository or seeds three default
 * chapters. Book scans and ISBN lookups run in viewModelScope, set busy and error flags, and merge
 * their results into the form. Chapter edits push later chapters along so their ranges follow on.
 * Saving validates, normalizes pages and progress, then either syncs chapters against the stored
 * ones or creates the subject and chapters in one repository call.
 */
package com.meltaza.studymate.presentation.subject

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltaza.studymate.data.remote.BookScanResult
import com.meltaza.studymate.data.remote.GeminiBookScanService
import com.meltaza.studymate.data.remote.IsbnLookupResult
import com.meltaza.studymate.data.remote.IsbnLookupService
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.repository.StudyRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AddEditSubjectViewModel(
    private val repository: StudyRepository,
    private val subjectId: Long?,
    private val scanService: GeminiBookScanService,
    private val isbnLookupService: IsbnLookupService
) : ViewModel() {

    /**
     * The initial state carries subjectId so that saveSubject can later choose between the update
     * path and the create path.
     */
    private val _uiState = MutableStateFlow(
        AddEditSubjectUiState(subjectId = subjectId)
    )
    val uiState: StateFlow<AddEditSubjectUiState> = _uiState.asStateFlow()

    init {
        // Only a positive id loads stored data; null, zero or negative ids get the default chapter
        // suggestions instead.
        if (subjectId != null && subjectId > 0) {
            loadExistingSubject(subjectId)
        } else {
            // New subject default suggestions
            _uiState.update {
                it.copy(
                    chapters = listOf(
                        ChapterDraft(chapterNumber = 1, title = "Introduction & Overview", startPage = 1, endPage = 40),
                        ChapterDraft(chapterNumber = 2, title = "Fundamental Concepts", startPage = 41, endPage = 95),
                        ChapterDraft(chapterNumber = 3, title = "Advanced Applications", startPage = 96, endPage = 180)
                    )
                )
            }
        }
    }

    private fun loadExistingSubject(id: Long) {
        viewModelScope.launch {
            // Only the first emission is taken, so later repository changes never overwrite edits
            // the user has made. If no subject comes back, the form keeps its initial state.
            val subject = repository.getSubjectById(id).firstOrNull() ?: return@launch
            val chapters = repository.getChaptersForSubject(id).firstOrNull() ?: emptyList()
            val chapterDrafts = chapters.map { ch ->
                ChapterDraft(
                    id = ch.id,
                    chapterNumber = ch.chapterNumber,
                    title = ch.title,
                    startPage = ch.startPage,
                    endPage = ch.endPage
                )
            }
            _uiState.update {
                it.copy(
                    name = subject.name,
                    bookTitle = subject.bookTitle,
                    author = subject.author,
                    colorHex = subject.colorHex,
                    iconName = subject.iconName,
                    startPage = subject.startPage,
                    totalPages = subject.totalPages,
                    alreadyReadPage = if (subject.currentPage > subject.startPage) subject.currentPage else 0,
                    chapters = chapterDrafts
                )
            }
        }
    }

    fun updateName(name: String) {
        _uiState.update { it.copy(name = name) }
    }

    fun updateBookTitle(title: String) {
        _uiState.update { it.copy(bookTitle = title) }
    }

    fun updateAuthor(author: String) {
        _uiState.update { it.copy(author = author) }
    }

    fun updateColor(hex: String) {
        _uiState.update { it.copy(colorHex = hex) }
    }

    fun updateIcon(icon: String) {
        _uiState.update { it.copy(iconName = icon) }
    }

    fun updateStartPage(page: Int) {
        // Negative input is clamped to 0 here; saveSubject later raises a start page of 0 to 1.
        _uiState.update { it.copy(startPage = page.coerceAtLeast(0)) }
    }

    fun updateTotalPages(pages: Int) {
        _uiState.update { it.copy(totalPages = pages.coerceAtLeast(0)) }
    }

    fun updateAlreadyReadPage(page: Int) {
        _uiState.update { it.copy(alreadyReadPage = page.coerceAtLeast(0)) }
    }

    // Scan Table of Contents pages using the Gemini API
    fun scanBookImages(jpegImages: List<ByteArray>) {
        // An empty photo list is rejected before any coroutine starts, so isScanning is never set.
        if (jpegImages.isEmpty()) {
            _uiState.update { it.copy(scanError = "Please add at least one photo of the table of contents.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isScanning = true, scanError = null) }
            // The API key is read from the first settings emission on every scan, so a key changed
            // in settings applies to the next scan.
            val apiKey = repository.getUserSettings().first().geminiApiKey
            when (val result = scanService.scanBookImages(apiKey, jpegImages)) {
                is BookScanResult.Success -> {
                    // The result is only kept as a preview; the form fields stay unchanged until
                    // applyScannedData is called.
                    _uiState.update { it.copy(isScanning = false, scannedPreview = result.data) }
                }
                is BookScanResult.Failure -> {
                    _uiState.update { it.copy(isScanning = false, scanError = result.message) }
                }
            }
        }
    }

    fun dismissScanError() {
        _uiState.update { it.copy(scanError = null) }
    }

    fun dismissScannedPreview() {
        _uiState.update { it.copy(scannedPreview = null) }
    }

    // Apply scanned data to form — populates name, book title, author, total pages & chapters
    fun applyScannedData() {
        // Without a pending preview this does nothing.
        val scanned = _uiState.value.scannedPreview ?: return
        val normalizedChapters = scanned.chapters.mapIndexed { index, chapter ->
            val safeStart = chapter.startPage.coerceAtLeast(1)
            ChapterDraft(
                chapterNumber = chapter.chapterNumber.takeIf { it > 0 } ?: (index + 1),
                title = chapter.title.ifBlank { "Chapter ${index + 1}" },
                startPage = safeStart,
                endPage = maxOf(safeStart, chapter.endPage.coerceAtLeast(1))
            )
        }
        // Name is filled only when blank, while non-blank scanned title and author replace the
        // existing ones. An empty chapter list keeps the current chapters. Clearing the preview
        // closes it.
        _uiState.update {
            it.copy(
                name = if (it.name.isBlank()) scanned.bookTitle else it.name,
                bookTitle = scanned.bookTitle.ifBlank { it.bookTitle },
                author = scanned.author.ifBlank { it.author },
                totalPages = if (scanned.totalPages > 0) scanned.totalPages else it.totalPages,
                chapters = normalizedChapters.ifEmpty { it.chapters },
                scannedPreview = null
            )
        }
    }

    /**
     * Unlike a scan, a lookup only fills text fields that are still blank; total pages are
     * replaced whenever the lookup returns a positive count. onComplete runs after the state
     * update, with true on success and false on failure.
     */
    fun lookupIsbn(rawIsbn: String, onComplete: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLookingUpIsbn = true, isbnError = null) }
            when (val result = isbnLookupService.lookup(rawIsbn)) {
                is IsbnLookupResult.Success -> {
                    _uiState.update {
                        it.copy(
                            isLookingUpIsbn = false,
                            name = if (it.name.isBlank()) result.data.title else it.name,
                            bookTitle = if (it.bookTitle.isBlank()) result.data.title else it.bookTitle,
                            author = if (it.author.isBlank()) result.data.author else it.author,
                            totalPages = if (result.data.totalPages > 0) result.data.totalPages else it.totalPages
                        )
                    }
                    onComplete(true)
                }
                is IsbnLookupResult.Failure -> {
                    _uiState.update { it.copy(isLookingUpIsbn = false, isbnError = result.message) }
                    onComplete(false)
                }
            }
        }
    }

    fun dismissIsbnError() {
        _uiState.update { it.copy(isbnError = null) }
    }

    // Append a new chapter starting after the last chapter's end page
    fun addChapter() {
        val currentChapters = _uiState.value.chapters
        // The next number is one past the highest existing number, so an empty list starts at 1
        // even if the numbers have gaps.
        val nextNum = (currentChapters.maxOfOrNull { it.chapterNumber } ?: 0) + 1
        // The next chapter starts after the highest end page, or after the subject's start page
        // when there are no chapters. Example: chapters ending at 40, 95 and 180 give 181.
        val nextStart = (currentChapters.maxOfOrNull { it.endPage } ?: _uiState.value.startPage) + 1
        // The end is set 35 pages after the start, capped at total pages. Example: start 181 and
        // total 200 give 200. If total pages is below the start, the end falls below it;
        // saveSubject later raises the end to the start.
        val nextEnd = (nextStart + 35).coerceAtMost(_uiState.value.totalPages)
        
        val newChapter = ChapterDraft(
            chapterNumber = nextNum,
            title = "Chapter $nextNum",
            startPage = nextStart,
            endPage = nextEnd
        )
        _uiState.update { it.copy(chapters = currentChapters + newChapter) }
    }

    /**
     * Chapters are matched by tempId rather than id. The remaining chapters keep their numbers and
     * page ranges.
     */
    fun removeChapter(tempId: String) {
        _uiState.update { state ->
            state.copy(chapters = state.chapters.filter { it.tempId != tempId })
        }
    }

    // Edit chapter properties and auto-cascade subsequent chapters to avoid range conflicts
    fun updateChapter(tempId: String, title: String, start: Int, end: Int) {
        _uiState.update { state ->
            val updatedList = state.chapters.map {
                // The edited values are stored as given, with no clamping; only the chapters after
                // this one are adjusted.
                if (it.tempId == tempId) it.copy(title = title, startPage = start, endPage = end) else it
            }

            // Cascade change to following chapters
            val finalList = cascadePageRanges(updatedList, tempId)
            state.copy(chapters = finalList)
        }
    }

    private fun cascadePageRanges(chapters: List<ChapterDraft>, fromTempId: String): List<ChapterDraft> {
        val startIndex = chapters.indexOfFirst { it.tempId == fromTempId }
        // An unknown tempId or an edit to the last chapter leaves the list unchanged.
        if (startIndex == -1 || startIndex == chapters.lastIndex) return chapters

        val updated = chapters.toMutableList()
        // Each following chapter is moved to begin right after the previous chapter's end and
        // keeps its length. Example: the edited chapter now ends at 50 and the next one was
        // 41..95, so it becomes 51..105. Chapters that already follow on are left as they are, and
        // later chapters are still checked.
        for (i in (startIndex + 1) until updated.size) {
            val prev = updated[i - 1]
            val curr = updated[i]
            val newStart = prev.endPage + 1
            if (curr.startPage != newStart) {
                // A reversed range counts as length 0, so such a chapter collapses to a single
                // page.
                val actualDuration = (curr.endPage - curr.startPage).coerceAtLeast(0)
                updated[i] = curr.copy(startPage = newStart, endPage = newStart + actualDuration)
            }
        }
        return updated
    }

    fun saveSubject(onSuccess: (Long) -> Unit) {
        // The state is read once here, so edits made while the save is running are not included.
        val state = _uiState.value
        // The checks run in order and only the first failing one sets errorMessage; no coroutine
        // starts on failure.
        if (state.name.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Please enter a subject name") }
            return
        }
        if (state.bookTitle.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Please enter a book or resource title") }
            return
        }
        if (state.totalPages <= 0) {
            _uiState.update { it.copy(errorMessage = "Please enter total pages") }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, errorMessage = null) }
            try {
                val normalizedStart = state.startPage.coerceAtLeast(1)
                // An already-read page of 0 or less means no progress: the current page is the one
                // before the start page, so reading starts at the start page. Otherwise it is
                // clamped into start..totalPages. Example: start 1, total 300, already read 350
                // gives 300, and the subject counts as completed.
                val normalizedCurrent = if (state.alreadyReadPage <= 0) {
                    normalizedStart - 1
                } else {
                    state.alreadyReadPage.coerceIn(normalizedStart, state.totalPages)
                }

                // A new subject gets id 0 here; the id it finally gets comes from
                // createSubjectWithChapters.
                val subject = Subject(
                    id = state.subjectId ?: 0,
                    name = state.name.trim(),
                    bookTitle = state.bookTitle.trim(),
                    author = state.author.trim(),
                    colorHex = state.colorHex,
                    iconName = state.iconName,
                    startPage = normalizedStart,
                    totalPages = state.totalPages,
                    currentPage = normalizedCurrent,
                    isCompleted = normalizedCurrent >= state.totalPages
                )

                val chapters = state.chapters.map { draft ->
                    val chapterStart = draft.startPage.coerceAtLeast(1)
                    // This applies the same clamping as applyScannedData, so every saved chapter
                    // has 1 <= start <= end.
                    val chapterEnd = maxOf(chapterStart, draft.endPage.coerceAtLeast(1))
                    val isCompleted = normalizedCurrent >= chapterEnd
                    // A chapter's own progress comes from the subject's current page. Past the end
                    // it is the end page, inside the range it is the current page, before the
                    // range it is the page before the start, so nothing counts as read. Example:
                    // current 60 and chapter 41..95 give 60, not completed.
                    val chapterCurrentPage = when {
                        isCompleted -> chapterEnd
                        normalizedCurrent >= chapterStart -> normalizedCurrent
                        else -> chapterStart - 1
                    }
                    Chapter(
                        id = draft.id,
                        subjectId = subject.id,
                        chapterNumber = draft.chapterNumber,
                        title = draft.title.trim(),
                        startPage = chapterStart,
                        endPage = chapterEnd,
                        isCompleted = isCompleted,
                        currentPage = chapterCurrentPage
                    )
                }

                // An id that is neither null nor zero takes the edit path.
                val resultId = if (state.subjectId != null && state.subjectId != 0L) {
                    repository.updateSubject(subject)
                    // Chapters removed from the form are deleted, so the saved list matches it.
                    val keptIds = chapters.map { it.id }.toSet()
                    // The stored chapters are read once and every one whose id is missing from the
                    // drafts is deleted before the remaining chapters are written.
                    repository.getChaptersForSubject(subject.id).first().filter { it.id !in keptIds }.forEach { repository.deleteChapter(it.id) }
                    chapters.forEach { chapter ->
                        if (chapter.id > 0) {
                            repository.updateChapter(chapter)
                        } else {
                            repository.insertChapter(chapter.copy(subjectId = subject.id))
                        }
                    }
                    subject.id
                } else {
                    // New subjects and their chapters go to the repository in one call, which
                    // returns the id passed to onSuccess.
                    repository.createSubjectWithChapters(subject, chapters)
                }

                // isSavedSuccess is set before onSuccess runs, so observers see a finished state
                // whichever signal they use.
                _uiState.update { it.copy(isSaving = false, isSavedSuccess = true) }
                onSuccess(resultId)
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(isSaving = false, errorMessage = e.localizedMessage ?: "Failed to save")
                }
            }
        }
    }
}
