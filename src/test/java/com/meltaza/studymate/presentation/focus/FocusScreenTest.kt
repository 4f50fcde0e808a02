/*
 * Compose UI tests of FocusScreen backed by StudyMateApp's Koin graph and database, covering its
 * stopwatch, Pomodoro and page modes. Time is moved on with advanceSeconds, so timers tick in
 * main-looper time and the displayed clocks are exact. Starting a session starts
 * FocusTimerService. One test builds that service from the recorded intent and feeds it the
 * intents behind its notification actions, then waits for the screen to follow. Saved sessions are
 * read back from the repository to check their chapter, page range and minutes.
 */
package com.meltaza.studymate.presentation.focus

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.meltaza.studymate.StudyMateApp
import com.meltaza.studymate.presentation.advanceSeconds
import com.meltaza.studymate.presentation.focus.service.FocusTimerService
import com.meltaza.studymate.presentation.io
import com.meltaza.studymate.presentation.repository
import com.meltaza.studymate.presentation.seedSubject
import com.meltaza.studymate.presentation.waitForText
import com.meltaza.studymate.ui.theme.StudyMateTheme
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// 320 dp wide: wider, Robolectric re-lays out an AlertDialog holding a text field forever (never idle).
@RunWith(AndroidJUnit4::class)
@Config(application = StudyMateApp::class, qualifiers = "w320dp-h2400dp")
class FocusScreenTest {
    /**
     * Each test sets the screen itself through show.
     */
    @get:Rule
    val compose = createComposeRule()

    /**
     * Set by the screen's add-subject callback; the first test reads it.
     */
    private var addSubjectOpened = false

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The add-subject callback only records that it was called, so no navigation has to happen.
     */
    private fun show() = compose.setContent {
        StudyMateTheme { FocusScreen(onNavigateToAddSubject = { addSubjectOpened = true }) }
    }

    /**
     * Fails when there is no node with this text, or more than one.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Matches an editable node whose text includes the label.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun withoutSubjects_addSubjectOpens() {
        show()
        compose.waitForText("Add subject")
        click("Add subject")
        // Only the callback is checked, since nothing navigates here.
        assertTrue(addSubjectOpened)
    }

    @Test
    fun notificationPauseResumeAndStopReachTheScreen() {
        seedSubject("Biology")
        show()
        compose.waitForText("Biology")
        // Starting the timer starts FocusTimerService, whose start intent Robolectric records
        // instead of running.
        click("Start")
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val start = shadowOf(app).nextStartedService
        // Builds the service from the recorded intent and runs create and the first start command,
        // with start id 1.
        val service = Robolectric.buildService(FocusTimerService::class.java, start).create().startCommand(0, 1).get()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Takes the action of that title from notification 2001, or from the foreground
        // notification when 2001 is absent. It pulls the intent saved in the action's
        // PendingIntent and hands it to onStartCommand with the given start id, as the system
        // would on a tap.
        fun tap(action: String, startId: Int) = service.onStartCommand(
            shadowOf((notifications.getNotification(2001) ?: shadowOf(service).lastForegroundNotification).actions.single { it.title == action }.actionIntent).savedIntent, 0, startId)
        // Start ids rise from 2, after the first command's 1.
        tap("Pause", 2)
        compose.waitForText("Resume")
        tap("Resume", 3)
        compose.waitForText("Pause")
        tap("Stop", 4)
        compose.waitForText("Start")
    }

    @Test
    fun stopwatch_inChosenChapter_pausesResumesAndSavesThenUndo() {
        // Genes covers pages 51–100.
        val id = seedSubject("Biology", chapters = listOf("Cells" to 1..50, "Genes" to 51..100))
        val genes = io { repository().getChaptersForSubject(id).first() }.first { it.title == "Genes" }
        // The page after the chapter's current one, clamped into the chapter; for example a
        // current page of 40 gives 41, clamped up to 51.
        val start = (genes.currentPage + 1).coerceIn(genes.startPage, genes.endPage)
        show()
        compose.waitForText("Ch 1 · Cells")
        // Opens the chapter picker, which defaults to the first chapter.
        click("Ch 1 · Cells")
        click("Ch 2 · Genes")

        click("Start")
        val service = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedService
        // The screen's Start must have asked for the timer service.
        assertEquals(FocusTimerService::class.java.name, service.component?.className)
        // 61 s running; the 30 s that follow are paused and not counted, so the clock still reads
        // 01:01.
        compose.advanceSeconds(61)
        click("Pause")
        compose.advanceSeconds(30)
        compose.onNodeWithText("01:01").assertExists()
        click("Resume")
        // 61 + 59 = 120 s shows as 02:00 and pre-fills 2 minutes.
        compose.advanceSeconds(59)
        compose.onNodeWithText("02:00").assertExists()

        click("Log progress")
        field("Minutes").assert(hasText("2"))
        // 5 pages give a range from start to start + 4, inclusive.
        field("Pages").performTextReplacement("5")
        click("Save session")
        compose.waitForText("Today: 5 pages · 1 session · 2m")
        val saved = io { repository().getSessionsForSubject(id).first() }.single()
        assertEquals(listOf(genes.id, start, start + 4, 2), listOf(saved.chapterId, saved.startPage, saved.endPage, saved.durationMinutes))

        // Undo must delete the session just saved, so both the today line and the repository
        // return to empty.
        click("Undo")
        compose.waitForText("Today: 0 pages · 0 sessions · 0m")
        assertTrue(io { repository().getAllSessions().first() }.isEmpty())
    }

    @Test
    fun pomodoro_presetPhaseEndsSkipFinish_thenCustomMinutesAreClamped() {
        seedSubject("Biology")
        show()
        compose.waitForText("Biology")
        click("Pomodoro")
        // A 15-minute focus phase with a 3-minute break.
        click("15 / 3")
        click("Start")
        // 60 s leaves 14:00; 840 s more ends the 900 s focus phase, which completes cycle 1 and
        // shows the 03:00 break.
        compose.advanceSeconds(60)
        compose.onNodeWithText("14:00").assertExists()
        compose.advanceSeconds(840)
        compose.onNodeWithText("Short Break").assertExists()
        compose.onNodeWithText("Cycles 1 of 4").assertExists()
        compose.onNodeWithText("03:00").assertExists()

        // The break waits for Resume before it counts down.
        click("Resume")
        compose.advanceSeconds(10)
        // Skipping the break goes to a new 15:00 focus phase, and the cycle count stays at 1.
        compose.onNodeWithContentDescription("Skip").performClick()
        compose.onNodeWithText("Focus Time").assertExists()
        compose.onNodeWithText("15:00").assertExists()
        compose.onNodeWithText("Cycles 1 of 4").assertExists()
        click("Log progress")
        // The completed 15-minute focus phase is what gets pre-filled.
        field("Minutes").assert(hasText("15"))
        // Only the dialog's own Cancel matches, since the dialog ancestor excludes any other node
        // with that text.
        compose.onNode(hasText("Cancel") and hasAnyAncestor(isDialog())).performClick()

        compose.onNodeWithContentDescription("Reset").performClick()
        click("Custom")
        // 240 is over the limit and 0 under it; the summary shows them clamped to 180 and 1.
        field("Focus min").performTextReplacement("240")
        field("Break min").performTextReplacement("0")
        click("Set")
        compose.onNodeWithText("180 min focus · 1 min break").assertExists()
        click("Start")
        // At 180 minutes the clock switches to hours, as 3:00:00.
        compose.onNodeWithText("180:00").assertDoesNotExist()
        compose.onNodeWithText("3:00:00").assertExists()
    }

    @Test
    fun pageTimer_pagesAndMinutesGoToTheLog() {
        // Page 40 of 200, so the page range starts at 41.
        val id = seedSubject("Biology", currentPage = 40, totalPages = 200)
        show()
        compose.waitForText("Biology")
        click("Page-Based")
        click("Start")
        // The test expects 90 s to be logged as 2 minutes.
        compose.advanceSeconds(90)
        // Each tap adds a page: 41, 42, 43 gives 3 pages ending at 43.
        repeat(3) { click("Page") }
        field("Ended at page").assert(hasText("43"))
        click("Log progress")
        field("Pages").assert(hasText("3"))
        field("Minutes").assert(hasText("2"))
        click("Save session")
        compose.waitForText("Today: 3 pages · 1 session · 2m")
        val saved = io { repository().getSessionsForSubject(id).first() }.single()
        // pagesRead counts both ends: 43 − 41 + 1 = 3.
        assertEquals(listOf(41, 43, 3), listOf(saved.startPage, saved.endPage, saved.pagesRead))
        // The next range starts after the saved one, and a typed end page stays within the book.
        field("Ended at page").performTextReplacement("999")
        // 999 is clamped to the book's 200 pages.
        field("Ended at page").assert(hasText("200"))
    }
}
