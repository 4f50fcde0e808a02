/*
 * Checks the stats screen end to end under Robolectric. It seeds two subjects and three sessions
 * across today and yesterday through the app's repository. It then reads that repository's weekly
 * and heatmap data to get the exact labels the charts use, and renders StatsScreen to check
 * totals, streak, per-subject lines and each metric tab's chart value for today. Last, it opens
 * yesterday in the calendar, deletes that day's session and brings it back with Undo.
 */
package com.meltaza.studymate.presentation.stats

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.meltaza.studymate.StudyMateApp
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.presentation.io
import com.meltaza.studymate.presentation.repository
import com.meltaza.studymate.presentation.seedSubject
import com.meltaza.studymate.presentation.waitForText
import com.meltaza.studymate.ui.theme.StudyMateTheme
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = StudyMateApp::class, qualifiers = "w420dp-h3200dp")
class StatsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    @After
    fun tearDown() {
        // Stopping the global Koin context after each test keeps the next test's app start from
        // finding one still running.
        stopKoin()
    }

    /**
     * Chart bars and heatmap cells are located through the content description "label: value", so
     * a wrong value shows up as a missing node. onFirst tolerates more than one node carrying the
     * same description.
     */
    private fun chartValue(label: String, value: Int) =
        compose.onAllNodesWithContentDescription("$label: $value").onFirst().assertExists()

    @Test
    fun sessionsOnTwoDays_showTotalsChartHeatmap_andADaysSessionIsDeletedAndRestored() {
        val bio = seedSubject("Biology")
        val his = seedSubject("History", currentPage = 10, totalPages = 70)
        val now = System.currentTimeMillis()
        val yesterday = now - TimeUnit.DAYS.toMillis(1)
        io {
            val repo = repository()
            // Pages count inclusively, so 41–45 is 5 pages, 11–17 is 7 and 46–53 is 8. That gives
            // the 20-page, 55-minute, 3-session total checked below.
            repo.insertSession(StudySession(subjectId = bio, subjectName = "Biology", startPage = 41, endPage = 45, durationMinutes = 10, dateMillis = now))
            repo.insertSession(StudySession(subjectId = his, subjectName = "History", startPage = 11, endPage = 17, durationMinutes = 15, dateMillis = now))
            repo.insertSession(StudySession(subjectId = bio, subjectName = "Biology", startPage = 46, endPage = 53, durationMinutes = 30, dateMillis = yesterday))
        }
        val week = io { repository().weeklyStudyData.first() }
        val today = week.first { it.isToday }
        val heatToday = io { repository().heatmapData.first() }.first { startOfDay(it.dateMillis) == startOfDay(now) }
        compose.setContent { StudyMateTheme { StatsScreen() } }

        compose.waitForText("Total: 20 pages · 55m · 3 sessions")
        compose.onNodeWithText("Streak: 2 days (longest 2)").assertExists()
        // Biology is 5 + 8 = 13 pages and 10 + 30 = 40 minutes over both days.
        compose.onNodeWithText("· 13 pages · 40 min", substring = true).assertExists()
        compose.onNodeWithText("· 7 pages · 15 min", substring = true).assertExists()
        // Today's pages are 5 + 7 = 12, the same figure the heatmap cell for today carries.
        chartValue(today.fullDate, 12)
        chartValue(heatToday.dateString, 12)
        compose.onNodeWithText("Time").performClick()
        // After switching to the Time metric, today's bar shows 10 + 15 = 25 minutes.
        chartValue(today.fullDate, 25)
        compose.onNodeWithText("Sessions").performClick()
        chartValue(today.fullDate, 2)

        val cal = Calendar.getInstance().apply { timeInMillis = yesterday }
        // When the test runs on the first of a month, yesterday lies in the previous month, so the
        // calendar must step back before its day can be tapped.
        if (cal.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            compose.onNodeWithContentDescription("Previous month").performClick()
        }
        // Requiring a click action picks the calendar's day cell over any other text that shows
        // the same number.
        compose.onNode(hasText(cal.get(Calendar.DAY_OF_MONTH).toString()) and hasClickAction()).performClick()
        compose.waitForText(": 8 pages · 30 min", substring = true)
        val row = "Biology · pages 46–53 · 30m"
        compose.onNodeWithText(row).assertExists()
        compose.onNodeWithContentDescription("Delete").performClick()
        // Waits up to five seconds for the row's Delete button to disappear, so the deletion has
        // taken effect before Undo is pressed.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Delete").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Undo").performClick()
        compose.waitForText(row)
    }
}
