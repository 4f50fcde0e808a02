/*
 * Tests of Home and the four tabs through MainActivity, on a tall phone screen. They use the
 * launch, click, wait and back helpers of MainAppTest together with its repo and rule. @Before
 * seeds a returning user with a name, goals, one Biology subject, four sessions today and two
 * cards. One test checks the figures Home derives from that seed. The others walk its links, the
 * tab switches, a repeated Back, the Undo on a saved focus session and fresh view models on
 * screens opened again.
 */
package com.meltaza.studymate.presentation.main

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.meltaza.studymate.domain.model.Flashcard
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config

/** Issue 7: the start, Home and the tabs, through MainActivity (a tall phone screen, so Home's list shows whole). */
@Config(qualifiers = "w400dp-h1600dp")
class HomeAndTabsTest : MainAppTest() {
    /**
     * The Biology subject's id, set by returningUser before each test.
     */
    private var biology = 0L

    /** A returning user: onboarding done, gate seen, one subject with four sessions today and two due cards. */
    @Before
    fun returningUser() {
        // Marks the gate as seen, for the returning-user state this setup seeds.
        syncPrefs.hasSeenAuthGate = true
        io {
            // A 40-page and 90-minute goal, with onboarding done, so launch goes to Home.
            repo.updateUserSettings(
                repo.getUserSettings().first().copy(userName = "Ada", dailyPageGoal = 40, dailyMinutesGoal = 90, hasCompletedOnboarding = true),
            )
            // Page 50 of 200 is the "25%" that Home shows.
            biology = repo.insertSubject(Subject(name = "Biology", bookTitle = "Cell biology", totalPages = 200, currentPage = 50))
            // Four sessions today of pages 1–5, 11–15, 21–25 and 31–35, 5 pages and 20 minutes
            // each: 20 pages and 80 minutes, shown as "1h 20m".
            repeat(4) { i ->
                repo.insertSession(StudySession(subjectId = biology, subjectName = "Biology", startPage = 10 * i + 1, endPage = 10 * i + 5, durationMinutes = 20))
            }
            // Two new cards are the "2 cards to review" on Home.
            repo.insertCards(listOf(Flashcard(subjectId = biology, question = "Q1", answer = "A1"), Flashcard(subjectId = biology, question = "Q2", answer = "A2")))
        }
    }

    @Test
    fun homeShowsTodayTheStreakSubjectsDueCardsAndTheNudge() {
        launch()
        waitForText("Ada")
        val today = io { repo.getTodayProgress().first() }
        // Confirms the repository's own totals, so a mismatch below points at the screen rather
        // than the seed.
        assertTrue(today.pagesStudied == 20 && today.sessionCount == 4 && today.pageGoal == 40 && today.timeGoalMinutes == 90)
        waitForText("20 · pages")
        assertTrue(shows("4 sessions"))
        assertTrue(shows("1h 20m · focus"))
        assertTrue(shows("1-day streak"))
        assertTrue(shows("Cell biology"))
        assertTrue(shows("25%"))
        assertTrue(shows("2 cards to review"))
        // All four sessions are Biology, so the suggestion to vary subjects appears.
        assertTrue(shows("Mix it up"))
        assertTrue(shows("Your last few sessions were all Biology", substring = true))
    }

    @Test
    fun homeOpensSettingsSubjectAddSubjectReviewAndTheLogSheet() {
        launch()
        waitForText("Ada")

        // Each step goes back and waits for "Study today" before the next, so every screen is left
        // from Home.
        clickIcon("Settings")
        waitForText("Save name")
        back()
        waitForText("Study today")

        click("Cell biology")
        waitForText("Biology")
        waitForGone("Study today")
        back()
        waitForText("Study today")

        click("2 cards to review")
        waitForText("Review")
        waitForText("Q1")
        back()
        waitForText("Study today")

        click("Add subject")
        waitForGone("Study today")
        back()
        waitForText("Study today")

        // The log sheet opens both from the icon and from the nudge's button.
        clickIcon("Update progress")
        waitForText("Up to page")
        clickIcon("Close")
        waitForGone("Up to page")
        click("Mix it up")
        waitForText("Up to page")
    }

    @Test
    fun theFourTabsSwitchAndBackReturnsHome() {
        launch()
        waitForText("Study today")
        clickIcon("Study")
        waitForText("Pick a subject, choose a mode and start.")
        clickIcon("Stats")
        waitForGone("Pick a subject, choose a mode and start.")
        clickIcon("Exams")
        waitForText("Add exam")
        back()
        waitForText("Study today")
        assertFalse(shows("Add exam"))
    }

    /** A second tap on a screen's Back during its exit transition pops nothing below it. */
    @Test
    fun aSecondBackTapDuringTheExitKeepsHome() {
        launch()
        clickIcon("Settings")
        waitForText("Save name")
        // With the clock held, both Back taps land before the exit transition runs.
        rule.mainClock.autoAdvance = false
        repeat(2) { rule.onNodeWithContentDescription("Back").performClick() }
        rule.mainClock.autoAdvance = true
        waitForGone("Save name")
        waitForText("Study today")
    }

    /** Issue 21: on a phone (320 dp: wider, Robolectric never idles with the log dialog open), the Focus tab's "Session saved" snackbar sits above the dock, so its Undo undoes. */
    @Test
    @Config(qualifiers = "w320dp-h800dp")
    fun focusUndoOnThePhoneIsNotUnderTheDock() {
        // Logs from the Focus tab on a 320 dp screen, where the test expects the snackbar to sit
        // above the dock.
        launch()
        clickIcon("Study")
        click("Start")
        click("Log progress")
        click("Save session")
        // Undoing must remove only the new session, which leaves the four seeded ones and today's
        // total.
        click("Undo")
        waitForGone("Session saved")
        // Exams is not opened, so the Undo tap did not go to the dock.
        assertFalse(shows("Add exam"))
        waitForText("Today: 20 pages · 4 sessions", substring = true)
        assertEquals(4, io { repo.getAllSessions().first() }.size)
    }

    /** Issue 19: a screen opened again gets a view model of its own, not the one of its last opening. */
    @Test
    fun screensOpenedAgainStartFresh() {
        // A second subject with one card, so a stale review screen would show Q1 rather than Q3.
        io {
            val chemistry = repo.insertSubject(Subject(name = "Chemistry", bookTitle = "Organic chemistry", totalPages = 100))
            repo.insertCards(listOf(Flashcard(subjectId = chemistry, question = "Q3", answer = "A3")))
        }
        launch()
        click("Add subject")
        type("Subject name", "Physics")
        waitForText("Physics")
        back()
        click("Add subject")
        waitForText("Subject name")
        // A fresh form no longer holds the name typed on the last opening.
        assertFalse(shows("Physics"))
        back()

        click("Cell biology")
        click("Review")
        waitForText("Q1")
        back()
        back()
        click("Organic chemistry")
        click("Review")
        waitForText("Q3")
        // The review reopened for another subject shows only that subject's card.
        assertFalse(shows("Q1"))
    }
}
