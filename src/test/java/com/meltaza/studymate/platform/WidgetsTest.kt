package com.meltaza.studymate.platform

import org.robolectric.annotation.Config
import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.model.StreakInfo
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.model.TodayProgress
import com.meltaza.studymate.domain.repository.StudyRepository
import com.meltaza.studymate.presentation.widget.AllSubjectsWidgetProvider
import com.meltaza.studymate.presentation.widget.SubjectWidgetConfigureActivity
import com.meltaza.studymate.presentation.widget.SubjectWidgetStore
import com.meltaza.studymate.presentation.widget.TodayProgressWidgetProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val repo = FakeRepository()
    private val manager = AppWidgetManager.getInstance(app)

    @get:Rule val compose = createEmptyComposeRule()

    @Before fun koin() { startKoin { modules(module { single<StudyRepository> { repo } }) } }
    @After fun stop() = stopKoin()

    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()
    private fun View.shows(id: Int) = findViewById<View>(id)?.visibility == View.VISIBLE
    private fun View.rows() = findViewById<ViewGroup>(R.id.widget_subject_rows)

    private fun place(provider: Class<*>, id: Int) {
        // Each update draws the views afresh, as a launcher does.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true)
        shadowOf(manager).bindAppWidgetId(id, ComponentName(app, provider))
    }

    private fun shown(id: Int, check: (View) -> Boolean): View = await { shadowOf(manager).getViewFor(id)?.takeIf(check) }

    @Test
    fun todayWidgetDrawsTodaysProgress() {
        repo.progress = TodayProgress(pagesStudied = 30, pageGoal = 50, sessionCount = 2, durationMinutes = 75)
        repo.streak = StreakInfo(currentStreakDays = 4)
        repo.sessions = listOf(
            StudySession(subjectId = 1, subjectName = "Biology", startPage = 1, endPage = 10, durationMinutes = 30),
            StudySession(subjectId = 2, subjectName = "Maths", startPage = 1, endPage = 20, durationMinutes = 45),
        )
        place(TodayProgressWidgetProvider::class.java, 1)
        TodayProgressWidgetProvider.requestUpdate(app)
        val view = shown(1) { it.text(R.id.widget_pages_value) == "30" }
        assertEquals("60%", view.text(R.id.widget_percent_chip))
        assertEquals("🔥 4d", view.text(R.id.widget_streak_text))
        assertEquals("⏱ 1h 15m", view.text(R.id.widget_time_chip))
        assertEquals("2 sessions", view.text(R.id.widget_sessions_chip))
        assertEquals("• Maths  +20p\n• Biology  +10p", view.text(R.id.widget_today_subjects))

        // The ratio is capped at 1, so a passed goal reads as reached.
        repo.progress = TodayProgress(pagesStudied = 80, pageGoal = 50, sessionCount = 1)
        TodayProgressWidgetProvider.requestUpdate(app)
        val reached = shown(1) { it.text(R.id.widget_pages_value) == "80" }
        assertEquals("Goal reached", reached.text(R.id.widget_percent_chip))
        assertEquals("1 session", reached.text(R.id.widget_sessions_chip))
    }

    @Test
    fun allSubjectsWidgetListsWhatFitsAndCountsTheRest() {
        repo.subjects.value = listOf(
            Subject(id = 1, name = "Biology", bookTitle = "Cells", totalPages = 100, currentPage = 50),
            Subject(id = 2, name = "Maths", bookTitle = "Algebra", totalPages = 100, currentPage = 100),
            Subject(id = 3, name = "History", bookTitle = "Rome", totalPages = 100, currentPage = 1),
        )
        place(AllSubjectsWidgetProvider::class.java, 2)
        AllSubjectsWidgetProvider.requestUpdate(app)
        // 250 dp tall by default: (250 - 120) / 48 = 2 rows, most advanced first.
        val view = shown(2) { it.rows()?.childCount == 2 }
        val rows = view.rows()!!
        assertEquals("Maths", rows.getChildAt(0)!!.text(R.id.row_name))
        assertEquals("100%", rows.getChildAt(0)!!.text(R.id.row_percent))
        assertEquals("Biology", rows.getChildAt(1)!!.text(R.id.row_name))
        assertEquals("+1 more", view.text(R.id.widget_subjects_more))
        assertEquals("Avg 50%", view.text(R.id.widget_subjects_chip))
        assertFalse(view.shows(R.id.widget_subjects_empty))
    }

    @Test
    fun subjectPickerBindsTheChosenSubject() {
        repo.subjects.value = listOf(Subject(id = 7, name = "Biology", bookTitle = "Cells", totalPages = 100))
        val scenario = ActivityScenario.launchActivityForResult<SubjectWidgetConfigureActivity>(
            Intent(app, SubjectWidgetConfigureActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)
        )
        compose.onNodeWithText("Biology").performClick()
        assertEquals(7L, SubjectWidgetStore.getSubjectId(app, 5))
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        assertEquals(5, scenario.result.resultData.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }
}
