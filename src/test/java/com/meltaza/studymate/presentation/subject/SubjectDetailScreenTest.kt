package com.meltaza.studymate.presentation.subject

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.presentation.home.HomeScreen
import com.meltaza.studymate.presentation.review.AppScreenTest
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SubjectDetailScreenTest : AppScreenTest() {

    /** The log FAB: the one button with neither text nor description. */
    private val fab = SemanticsMatcher("unlabelled button") {
        SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config &&
            SemanticsProperties.ContentDescription !in it.config
    }

    /** The detail grid is lazy: rows below the fold exist only once scrolled to. */
    private fun see(text: String, substring: Boolean = false) {
        waitForText("Overall progress")
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.CollectionInfo)).performScrollToNode(hasText(text, substring))
        waitForText(text, substring)
    }

    private var subjectId = 0L
    private var cells = 0L

    /** Biology, 100 pages: Cells 1-40 and Genes 41-100. */
    private fun biology() {
        subjectId = subject("Biology")
        cells = io { repo.insertChapter(Chapter(subjectId = subjectId, chapterNumber = 1, title = "Cells", startPage = 1, endPage = 40)) }
        io { repo.insertChapter(Chapter(subjectId = subjectId, chapterNumber = 2, title = "Genes", startPage = 41, endPage = 100)) }
    }

    private fun logged(start: Int, end: Int) = io {
        repo.insertSession(StudySession(subjectId = subjectId, chapterId = cells, startPage = start, endPage = end, durationMinutes = 30))
    }

    private fun sessions() = io { repo.getSessionsForSubject(subjectId).first() }
    private fun currentPage() = io { repo.getSubjectById(subjectId).first() }?.currentPage

    private fun showDetail(onBack: () -> Unit = {}) =
        show { SubjectDetailScreen(subjectId = subjectId, onNavigateBack = onBack, onNavigateToEdit = {}) }

    private fun logUpTo(page: String) {
        waitForText("Up to page")
        rule.onNode(hasSetTextAction() and hasText("Up to page")).run { performTextClearance(); performTextInput(page) }
        rule.onNode(hasText("Save session")).performScrollTo().performClick()
    }

    private fun rowDelete() = rule.onNode(hasContentDescription("Delete") and hasAnySibling(hasText("pages", substring = true)))


    @Test
    fun logsASessionFromTheSubjectAndProgressMoves() {
        biology()
        showDetail()
        waitForText("Overall progress")
        rule.onNode(fab).performClick()
        logUpTo("25")
        waitForGone("Save session")
        see("Study history (1)")
        assertEquals(25, currentPage())
        assertEquals(25, sessions().single().pagesRead)
    }

    @Test
    fun logsASessionFromHomeAndProgressMoves() {
        biology()
        show { HomeScreen(onNavigateToSubjectDetail = {}, onNavigateToAddSubject = {}) }
        clickIcon("Update progress")
        logUpTo("12")
        waitForGone("Save session")
        assertEquals(12, currentPage())
    }

    @Test
    fun aPageRangeEndingBeforeItStartsIsRefused() {
        biology()
        showDetail()
        waitForText("Overall progress")
        rule.onNode(fab).performClick()
        click("Ch 2 · Genes")
        logUpTo("5")
        waitForText("Please enter a valid page range")
        assertTrue(sessions().isEmpty())
    }



    @Test
    fun completesARevision() {
        biology()
        io { repo.scheduleRevisionsForChapter(cells, subjectId, "Cells", "Biology") }
        val before = io { repo.getPendingRevisions().first() }.size
        showDetail()
        see("Spaced revision")
        rule.onAllNodes(hasText("Review"))[0].performScrollTo().performClick()
        waitUntil { io { repo.getPendingRevisions().first() }.size == before - 1 }
    }

}
