/*
 * A Compose UI test of ExamsScreen running under StudyMateApp's real Koin graph and database. Two
 * exams are added through the add form and the platform date dialog. The test then checks that the
 * nearer exam sits higher and that its study plan covers the pages left. Finally it deletes the
 * other exam.
 */
package com.meltaza.studymate.presentation.exams

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.meltaza.studymate.StudyMateApp
import com.meltaza.studymate.presentation.seedSubject
import com.meltaza.studymate.presentation.waitForText
import com.meltaza.studymate.ui.theme.StudyMateTheme
import java.text.DateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A tall screen, so both exam cards and the plan rows are laid out and can be found and compared
 * by position.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = StudyMateApp::class, qualifiers = "h2400dp")
class ExamsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @After
    fun tearDown() {
        // The next test's application starts Koin again, which needs the current graph stopped.
        stopKoin()
    }

    /**
     * Fills and saves the add-exam form, then waits until the new title is listed. inDays counts
     * days from today.
     */
    private fun addExam(subject: String, title: String, inDays: Int) {
        compose.onNodeWithText("Add exam").performClick()
        compose.onNodeWithText(subject).performClick()
        // The title field is taken to be the first editable node in the form.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(title)
        // The date button opens the platform's date dialog.
        compose.onNodeWithText(DateFormat.getDateInstance().format(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(14))).performClick()
        // Counts inDays forward from now in local time; for example 6 gives the day six days
        // ahead.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, inDays) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Calendar months and DatePickerDialog months are both zero-based, so the month passes
            // through unchanged.
            updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The button now shows the picked date in the same default format, which confirms the
        // dialog's choice reached the form.
        compose.onNodeWithText(DateFormat.getDateInstance().format(day.time)).assertExists()
        compose.onNodeWithText("Save").performClick()
        // Saving is asynchronous, so the test waits for the title before adding another exam.
        compose.waitForText(title)
    }

    @Test
    fun twoExams_nearestFirstWithPlan_thenOneDeleted() {
        // Not used by the plan check: only History's plan is opened below.
        seedSubject("Biology", currentPage = 40, totalPages = 200)
        // History is at page 10 of 70, so 60 pages are left and the plan starts at page 11.
        seedSubject("History", currentPage = 10, totalPages = 70)
        compose.setContent { StudyMateTheme { ExamsScreen() } }
        compose.waitForText("No exams yet.")

        addExam("Biology", "Biology final", inDays = 30)
        addExam("History", "History quiz", inDays = 6)
        // A smaller top is higher on screen, so the quiz in 6 days must come before the final in
        // 30.
        val quizTop = compose.onNodeWithText("History quiz").getUnclippedBoundsInRoot().top
        val finalTop = compose.onNodeWithText("Biology final").getUnclippedBoundsInRoot().top
        assertTrue(quizTop < finalTop)

        // 60 pages left of History over the days remaining, starting at page 11.
        compose.onNodeWithText("History quiz").performClick()
        // Waits until the plan's first day row appears.
        compose.waitForText("Day 1 · ", substring = true)
        // The plan's ranges must start at page 11, the page after History's current page.
        assertTrue(compose.onAllNodesWithText("pages 11–", substring = true).fetchSemanticsNodes().isNotEmpty())
        // Some range must end at page 70, the book's last page.
        assertTrue(compose.onAllNodesWithText("–70", substring = true).fetchSemanticsNodes().isNotEmpty())

        // The delete button is found by a content description that names the exam.
        compose.onNodeWithContentDescription("Delete Biology final").performClick()
        // Deletion lands asynchronously, so the test waits for the title to disappear.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Biology final").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("History quiz").assertExists()
    }
}
