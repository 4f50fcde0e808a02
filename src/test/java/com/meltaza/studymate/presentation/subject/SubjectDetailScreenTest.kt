/*
 * Tests SubjectDetailScreen, plus logging from HomeScreen, and checks the repository afterwards.
 * The flows are logging, editing and deleting sessions, deleting the subject and completing a
 * revision. biology() sets subjectId and cells, which logged, sessions, currentPage and showDetail
 * all read, so each test calls it first. Nodes are often found by position or by missing labels,
 * because the FAB and the session row buttons have no unique text.
 */
package com.meltaza.studymate.presentation.subject

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** A tall phone: the lazy lists below the fold are composed. */
@Config(qualifiers = "h1600dp")
class SubjectDetailScreenTest : AppScreenTest() {

    /** The log FAB: the one button with neither text nor description. */
    private val fab = SemanticsMatcher("unlabelled button") {
        SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config &&
            SemanticsProperties.ContentDescription !in it.config
    }

    /** The detail grid is lazy: rows below the fold exist only once scrolled to. */
    private fun see(text: String, substring: Boolean = false) {
        waitForText("Overall progress")
        // Scrolls the one node that declares CollectionInfo, the lazy grid, until a node matching
        // text has been composed.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.CollectionInfo)).performScrollToNode(hasText(text, substring))
        waitForText(text, substring)
    }

    private var subjectId = 0L
    private var cells = 0L

    /** Biology, 100 pages: Cells 1-40 and Genes 41-100. */
    private fun biology() {
        subjectId = subject("Biology")
        // insertChapter's result is kept as cells, so sessions logged later can be tied to this
        // chapter.
        cells = io { repo.insertChapter(Chapter(subjectId = subjectId, chapterNumber = 1, title = "Cells", startPage = 1, endPage = 40)) }
        io { repo.insertChapter(Chapter(subjectId = subjectId, chapterNumber = 2, title = "Genes", startPage = 41, endPage = 100)) }
    }

    private fun logged(start: Int, end: Int) = io {
        repo.insertSession(StudySession(subjectId = subjectId, chapterId = cells, startPage = start, endPage = end, durationMinutes = 30))
    }

    /** The session row's own button: the lowest with this description (the top bar has one too). */
    private fun rowButton(description: String) {
        // Picks the node with the largest top bound, the one lowest on screen. maxBy throws if no
        // node has this description.
        val lowest = rule.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().maxBy { it.boundsInRoot.top }.id
        // Matching by semantics node id clicks exactly the node chosen above.
        rule.onNode(SemanticsMatcher("node $lowest") { it.id == lowest }).performClick()
    }

    private fun sessions() = io { repo.getSessionsForSubject(subjectId).first() }
    /**
     * Gives null once the subject no longer exists.
     */
    private fun currentPage() = io { repo.getSubjectById(subjectId).first() }?.currentPage

    private fun showDetail(onBack: () -> Unit = {}) =
        show { SubjectDetailScreen(subjectId = subjectId, onNavigateBack = onBack, onNavigateToEdit = {}) }

    private fun logUpTo(page: String) {
        waitForText("Up to page")
        rule.onNode(hasSetTextAction() and hasText("Up to page")).run { performTextClearance(); performTextInput(page) }
        rule.onNode(hasText("Save session")).performScrollTo().performClick()
    }


    @Test
    fun logsASessionFromTheSubjectAndProgressMoves() {
        biology()
        showDetail()
        waitForText("Overall progress")
        rule.onNode(fab).performClick()
        // The subject starts with no pages read, so logging up to page 25 records 25 pages and
        // moves the current page to 25.
        logUpTo("25")
        // The sheet's Save button going away signals that the session was accepted.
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
        // Choosing Genes, which spans pages 41–100, makes "up to page 5" a range that ends before
        // it starts.
        click("Ch 2 · Genes")
        logUpTo("5")
        waitForText("Please enter a valid page range")
        assertTrue(sessions().isEmpty())
    }


    @Test
    fun showsProgressChaptersRevisionsDeckAndHistory() {
        biology()
        // 25 of 100 pages read is what makes the detail show "75 pages left".
        logged(1, 25)
        io { repo.scheduleRevisionsForChapter(cells, subjectId, "Cells", "Biology") }
        cards(subjectId, 3)
        showDetail()
        listOf("75 pages left", "Ch 1: Cells", "Chapters (2)", "Spaced revision", "3 cards · 3 due · 3 new", "Study history (1)").forEach { see(it) }
    }

    @Test
    fun editsASession() {
        biology()
        logged(1, 25)
        showDetail()
        see(" · 25 pages", substring = true)
        rowButton("Edit")
        waitForText("Edit session")
        // Moving the end from 25 to 30 makes the 1–30 session count 30 pages.
        rule.onNode(hasSetTextAction() and hasText("End page")).run { performTextClearance(); performTextInput("30") }
        click("Save")
        // The save is asynchronous, so the test polls the repository until the change lands.
        waitUntil { sessions().single().pagesRead == 30 }
    }

    @Test
    fun deletesASessionAndUndoes() {
        biology()
        logged(1, 25)
        showDetail()
        see(" · 25 pages", substring = true)
        rowButton("Delete")
        waitForText("Delete session?")
        // The snackbar's undo lasts four seconds of the screen's clock: it moves frame by frame here.
        rule.mainClock.autoAdvance = false
        // The first node with the text "Delete" is taken as the dialog's confirm button.
        rule.onAllNodes(hasText("Delete"))[0].performClick()
        // Because autoAdvance is off, each poll advances one frame until the snackbar's Undo
        // appears.
        waitUntil { rule.mainClock.advanceTimeByFrame(); rule.onAllNodes(hasText("Undo")).fetchSemanticsNodes().isNotEmpty() }
        // The session is already gone while the snackbar shows, so Undo has to put it back.
        assertTrue(sessions().isEmpty())
        rule.onNodeWithText("Undo").performClick()
        // The clock no longer runs on its own, so it is moved forward to let the Undo click take
        // effect.
        rule.mainClock.advanceTimeBy(1_000)
        waitUntil { sessions().size == 1 }
    }

    @Test
    fun deletesTheSubjectAfterConfirming() {
        biology()
        var left = false
        // The back callback records that the screen left after the deletion.
        showDetail { left = true }
        waitForText("Overall progress")
        clickIcon("Delete")
        waitForText("Delete subject?")
        click("Delete")
        waitUntil { io { repo.getSubjectById(subjectId).first() } == null }
        waitUntil { left }
    }

    @Test
    fun completesARevision() {
        biology()
        io { repo.scheduleRevisionsForChapter(cells, subjectId, "Cells", "Biology") }
        // Counts pending revisions before the Review click so that exactly one fewer can be
        // expected after it.
        val before = io { repo.getPendingRevisions().first() }.size
        showDetail()
        see("Spaced revision")
        rule.onAllNodes(hasText("Review"))[0].performScrollTo().performClick()
        waitUntil { io { repo.getPendingRevisions().first() }.size == before - 1 }
    }

}
