package com.meltaza.studymate.presentation.subject

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.meltaza.studymate.domain.model.Chapter
import com.meltaza.studymate.domain.model.ChapterStatus
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.presentation.common.toJpegBytes
import com.meltaza.studymate.presentation.home.HomeScreen
import com.meltaza.studymate.presentation.review.AppScreenTest
import com.meltaza.studymate.stubs.GeminiStandIn
import com.meltaza.studymate.stubs.GoogleBooksStandIn
import java.io.ByteArrayInputStream
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A tall phone: the lazy lists below the fold are composed. */
@Config(qualifiers = "h1600dp")
class AddEditSubjectScreenTest : AppScreenTest() {

    /**
     * onNode needs exactly one match, so the label must belong to a single editable field.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    /**
     * Clearing before typing leaves the field holding only value, rather than value appended to
     * whatever was already there.
     */
    private fun type(label: String, value: String) = field(label).run {
        performScrollTo(); performTextClearance(); performTextInput(value)
    }

    /**
     * Waits first because the text may only appear after asynchronous loading, then scrolls
     * because the form is taller than the viewport.
     */
    private fun tap(text: String) {
        waitForText(text)
        rule.onNodeWithText(text).performScrollTo().performClick()
    }

    /**
     * Takes only the first emission of the chapters flow, which is the repository's current state.
     */
    private fun chaptersOf(id: Long) = io { repo.getChaptersForSubject(id).first() }



    /** A chapter's remove button: the only buttons with neither text nor description. */
    private val remove = SemanticsMatcher("unlabelled button") {
        SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config &&
            SemanticsProperties.ContentDescription !in it.config
    }

    /**
     * Several chapter rows share one label, so index selects the row. The field is cleared here
     * and the caller types the new value.
     */
    private fun chapterField(label: String, index: Int) =
        rule.onAllNodes(hasSetTextAction() and hasText(label))[index].apply { performScrollTo(); performTextClearance() }

    @Test
    fun createsASubjectWithChaptersThatHomeThenShows() {
        // State-backed so that onSaved recomposes the content into HomeScreen, which must then
        // list the new subject.
        var home by mutableStateOf(false)
        show { if (home) HomeScreen(onNavigateToSubjectDetail = {}, onNavigateToAddSubject = {}) else AddEditSubjectScreen(null, {}, { home = true }) }
        type("Subject name", "Biology")
        type("Book or resource title", "Cells")
        type("Total pages", "150")
        // The form suggests three chapters: the second is renamed, the third removed.
        chapterField("Chapter title", 1).performTextInput("Genes")
        rule.onAllNodes(remove)[2].performScrollTo().performClick()
        tap("Save subject")
        waitForText("Biology")
        val id = io { repo.getAllSubjects().first() }.single().id
        // The two kept chapters keep their suggested ranges, 1–40 and 41–95, so removing the third
        // leaves its pages to no chapter rather than stretching the second.
        assertEquals(listOf("Introduction & Overview" to 1..40, "Genes" to 41..95), chaptersOf(id).map { it.title to it.startPage..it.endPage })
        // Nothing is read yet, so no chapter is under way.
        assertEquals(listOf(ChapterStatus.UPCOMING, ChapterStatus.UPCOMING), chaptersOf(id).map { it.status })
    }

    @Test
    fun editingChangesAddsAndRemovesChapters() {
        val id = io {
            repo.createSubjectWithChapters(Subject(name = "History", bookTitle = "Rome", totalPages = 100), listOf(
                Chapter(subjectId = 0, chapterNumber = 1, title = "Kings", startPage = 1, endPage = 30),
                Chapter(subjectId = 0, chapterNumber = 2, title = "Republic", startPage = 31, endPage = 60),
            ))
        }
        // Kings' id is kept to prove that the edit updates that row in place instead of replacing
        // it.
        val kings = chaptersOf(id).first { it.title == "Kings" }.id
        var saved by mutableStateOf(false)
        show { if (!saved) AddEditSubjectScreen(id, {}, { saved = true }) }
        waitForText("Republic")
        chapterField("Chapter title", 0).performTextInput("Monarchy")
        // Index 1 is the second chapter's button, which removes Republic.
        rule.onAllNodes(remove)[1].performScrollTo().performClick()
        tap("Add chapter")
        tap("Save subject")
        waitUntil { saved }
        // Kings keeps its id under the new title. The added chapter has another id and the default
        // title "Chapter 2".
        assertEquals(listOf(kings to "Monarchy", null to "Chapter 2"), chaptersOf(id).map { (if (it.id == kings) kings else null) to it.title })
        // The added chapter starts at 31, the page after the first chapter's end of 30.
        assertEquals(31..66, chaptersOf(id).last().run { startPage..endPage })
    }

    @Test
    fun isbnLookupFillsTheBookAndAnUnknownIsbnIsReported() = GoogleBooksStandIn().install().use {
        show { AddEditSubjectScreen(subjectId = null, onNavigateBack = {}, onSaved = {}) }
        tap("Look up ISBN")
        field("ISBN").performTextInput("978-0-262-03384-8")
        click("Look up")
        waitForText("Introduction to Algorithms")
        rule.onNode(hasText("Thomas H. Cormen, Charles E. Leiserson, Ronald L. Rivest, Clifford Stein")).assertExists()
        // The page count from the lookup lands in an editable field, not just in displayed text.
        rule.onNode(hasText("1292") and hasSetTextAction()).assertExists()

        tap("Look up ISBN")
        field("ISBN").performTextInput("9780000000002")
        click("Look up")
        waitForText("No book found for that ISBN.")
        // use returns the block's value. Ending with Unit keeps this expression-bodied test
        // returning Unit, as JUnit needs.
        Unit
    }

    /**
     * Native graphics mode makes Bitmap and JPEG compression produce real image bytes for the
     * picker to return.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun scanOfContentsPhotosFillsBookAndChaptersOnlyWithAnApiKey() = GeminiStandIn().install().use { gemini ->
        val pages = listOf(Uri.parse("content://toc/1"), Uri.parse("content://toc/2"))
        val jpeg = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).toJpegBytes()
        show { AddEditSubjectScreen(subjectId = null, onNavigateBack = {}, onSaved = {}) }
        fun pickPages() {
            // Each ByteArrayInputStream can be read only once, so the URIs are registered again
            // before every pick.
            pages.forEach { shadowOf(rule.activity.contentResolver).registerInputStream(it, ByteArrayInputStream(jpeg)) }
            tap("Scan contents pages")
            val picker = shadowOf(rule.activity).nextStartedActivityForResult
            // Puts both URIs in the result's ClipData, the way a multi-select picker returns
            // several items.
            val result = Intent().apply { clipData = ClipData.newRawUri(null, pages[0]).apply { addItem(ClipData.Item(pages[1])) } }
            // The result is delivered on the UI thread, where activity results normally arrive.
            rule.runOnUiThread { shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, result) }
        }
        pickPages()
        waitForText("Add your Gemini API key in Settings to use AI features.")
        assertEquals(0, gemini.requestCount)

        io { repo.updateUserSettings(repo.getUserSettings().first().copy(geminiApiKey = "test-key")) }
        pickPages()
        click("Use this")
        waitForText("Chapter 4 of 2-photo scan")
        assertTrue(rule.onAllNodesWithText("Scanned Book (2 photos)").fetchSemanticsNodes().size >= 2)
        assertTrue(rule.onAllNodes(hasText("80") and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty())
        Unit
    }

    @Test
    fun savingWithAnEmptyNameIsRefused() {
        show { AddEditSubjectScreen(subjectId = null, onNavigateBack = {}, onSaved = {}) }
        tap("Save subject")
        waitForText("Please enter a subject name")
        // The refused save must leave the repository without any subject.
        assertTrue(io { repo.getAllSubjects().first() }.isEmpty())
    }
}
