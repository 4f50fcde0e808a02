/*
 * Robolectric tests of the four home-screen widget providers, fed from the repository of the app's
 * own Koin graph. Each test seeds data, binds one widget id to one provider and asks that provider
 * to update. It then reads the RemoteViews Robolectric inflates for that id. Views are polled
 * until a test-chosen value appears, because updates land asynchronously and an earlier rendering
 * may still be shown. The subject widget is filled through its configure activity's Compose
 * picker, and the flashcard widget by clicking its own reveal and next views.
 */
package com.meltaza.studymate.platform

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.meltaza.studymate.R
import com.meltaza.studymate.StudyMateApp
import com.meltaza.studymate.domain.model.Flashcard
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.repository.StudyRepository
import com.meltaza.studymate.presentation.widget.AllSubjectsWidgetProvider
import com.meltaza.studymate.presentation.widget.FlashcardWidgetProvider
import com.meltaza.studymate.presentation.widget.SubjectWidgetConfigureActivity
import com.meltaza.studymate.presentation.widget.SubjectWidgetProvider
import com.meltaza.studymate.presentation.widget.TodayProgressWidgetProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The four widgets as the launcher updates them, on the data the app's own repository holds. */
@Config(application = StudyMateApp::class)
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Resolved on each access so it always reads the current test's Koin graph.
     */
    private val repo: StudyRepository get() = GlobalContext.get().get()
    /**
     * Widget ids are bound and their rendered views read back through the shadow of this manager.
     */
    private val manager = AppWidgetManager.getInstance(app)

    /**
     * No content is set by the tests; it only finds and clicks nodes in the configure activity
     * that ActivityScenario launches.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @After fun stop() = stopKoin()

    /**
     * Runs a suspend block to completion on the IO dispatcher and returns its result.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }
    /**
     * Every subject has 100 pages, so its current page reads straight as a percentage; for example
     * page 25 shows as "25%". Returns the new subject's id.
     */
    private fun subject(name: String, currentPage: Int = 1) =
        io { repo.insertSubject(Subject(name = name, bookTitle = "$name book", totalPages = 100, currentPage = currentPage)) }

    /**
     * Yields null when the view has no such id, so a wait condition simply stays false.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()
    private fun View.shows(id: Int) = findViewById<View>(id)?.visibility == View.VISIBLE
    private fun View.rows() = findViewById<ViewGroup>(R.id.widget_subject_rows)

    /**
     * Must run before requestUpdate, so the update reaches only the provider under test and the id
     * is already bound to it.
     */
    private fun place(provider: Class<*>, id: Int) {
        // Robolectric hands an update meant for one provider to every provider; the system sends it to the one it names.
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filter { it is AppWidgetProvider && it.javaClass != provider }
            .forEach { app.unregisterReceiver(it) }
        // Each update draws the views afresh; the card test re-applies them onto the views shown, as a launcher does.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true)
        // Ties the widget id to the provider, so that provider's updates render into the id that
        // shown reads.
        shadowOf(manager).bindAppWidgetId(id, ComponentName(app, provider))
    }

    /**
     * takeIf turns a view that fails check into null, so await keeps returning null until the
     * awaited state is drawn.
     */
    private fun shown(id: Int, check: (View) -> Boolean): View = await { shadowOf(manager).getViewFor(id)?.takeIf(check) }

    @Test
    fun todayWidgetDrawsTodaysProgress() {
        // A 50-page goal makes the percentages below easy to derive.
        io { repo.updateUserSettings(repo.getUserSettings().first().copy(dailyPageGoal = 50)) }
        val biology = subject("Biology")
        val maths = subject("Maths")
        // Pages 1–10 count as 10 pages and 30 minutes.
        io { repo.insertSession(StudySession(subjectId = biology, startPage = 1, endPage = 10, durationMinutes = 30)) }
        // Pages 1–20 count as 20 pages; 30 + 45 = 75 minutes shows below as "1h 15m".
        io { repo.insertSession(StudySession(subjectId = maths, startPage = 1, endPage = 20, durationMinutes = 45)) }
        place(TodayProgressWidgetProvider::class.java, 1)
        TodayProgressWidgetProvider.requestUpdate(app)
        // Waits for the 30-page total (10 + 20); 30 of 50 is the 60% checked next.
        val view = shown(1) { it.text(R.id.widget_pages_value) == "30" }
        assertEquals("60%", view.text(R.id.widget_percent_chip))
        assertEquals("🔥 1d", view.text(R.id.widget_streak_text))
        assertEquals("⏱ 1h 15m", view.text(R.id.widget_time_chip))
        assertEquals("2 sessions", view.text(R.id.widget_sessions_chip))
        // Subjects are listed by pages read today, most first: Maths with 20 ahead of Biology with
        // 10.
        assertEquals("• Maths  +20p\n• Biology  +10p", view.text(R.id.widget_today_subjects))

        // The ratio is capped at 1, so a passed goal reads as reached.
        io { repo.insertSession(StudySession(subjectId = maths, startPage = 21, endPage = 70, durationMinutes = 60)) }
        // Pages 21–70 add 50, for 80 in all; 80/50 is capped at 1 and shows "Goal reached" rather
        // than 160%.
        TodayProgressWidgetProvider.requestUpdate(app)
        val reached = shown(1) { it.text(R.id.widget_pages_value) == "80" }
        assertEquals("Goal reached", reached.text(R.id.widget_percent_chip))
    }

    @Test
    fun allSubjectsWidgetListsWhatFitsAndCountsTheRest() {
        // Biology 50%, Maths 100% and History 1%; the average chip shows 50%, as (50 + 100 + 1) /
        // 3 rounds down to 50.
        subject("Biology", currentPage = 50)
        subject("Maths", currentPage = 100)
        subject("History", currentPage = 1)
        place(AllSubjectsWidgetProvider::class.java, 2)
        AllSubjectsWidgetProvider.requestUpdate(app)
        // 250 dp tall by default: (250 - 120) / 48 = 2 rows, most advanced first.
        val view = shown(2) { it.rows()?.childCount == 2 }
        // Sorted by progress, so Maths at 100% comes first and History, which does not fit, is
        // left out.
        val rows = view.rows()!!
        assertEquals("Maths", rows.getChildAt(0)!!.text(R.id.row_name))
        assertEquals("100%", rows.getChildAt(0)!!.text(R.id.row_percent))
        assertEquals("Biology", rows.getChildAt(1)!!.text(R.id.row_name))
        // The subject left out of the rows is counted here.
        assertEquals("+1 more", view.text(R.id.widget_subjects_more))
        assertEquals("Avg 50%", view.text(R.id.widget_subjects_chip))
        assertFalse(view.shows(R.id.widget_subjects_empty))
    }

    @Test
    fun subjectWidgetShowsTheSubjectChosenInItsPicker() {
        // Page 25 of 100 is the 25% checked at the end.
        subject("Biology", currentPage = 25)
        place(SubjectWidgetProvider::class.java, 5)
        // The widget id goes in as the standard extra; the picker result is expected to be tied to
        // it.
        val scenario = ActivityScenario.launchActivityForResult<SubjectWidgetConfigureActivity>(
            Intent(app, SubjectWidgetConfigureActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)
        )
        // The picker list loads asynchronously, so the test waits for the subject's node before
        // clicking.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Biology").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Biology").performClick()
        // Choosing a subject finishes the activity with RESULT_OK, as the launcher expects before
        // it keeps a configured widget.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        val view = shown(5) { it.text(R.id.widget_subject_name) == "Biology" }
        assertEquals("Biology book", view.text(R.id.widget_subject_book))
        assertEquals("25%", view.text(R.id.widget_overall_percent))
    }

    @Test
    fun cardWidgetRevealsTheDueCardAndMovesToTheNext() {
        // Two new cards, which the due chip below counts as "2".
        val biology = subject("Biology")
        io { repo.insertCards(listOf(Flashcard(subjectId = biology, question = "Q1", answer = "A1"), Flashcard(subjectId = biology, question = "Q2", answer = "A2"))) }
        place(FlashcardWidgetProvider::class.java, 7)
        // Here each update is re-applied onto the views shown, as a launcher does (issue 21).
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(false)
        // Views are no longer recreated, so each update applies onto the view already shown.
        FlashcardWidgetProvider.requestUpdate(app)
        // The first due card shows its question, with the answer hidden until revealed.
        val card = shown(7) { it.text(R.id.card_question) == "Q1" }
        assertEquals("2", card.text(R.id.card_due_chip))
        assertFalse(card.shows(R.id.card_answer))
        // The click runs on the rendered view; the next state is awaited below rather than
        // assumed.
        card.findViewById<View>(R.id.card_reveal)!!.performClick()
        // No options set: 240 dp high is short (under 260 dp), so the revealed card hides its question; the next one shows it.
        shown(7) { it.shows(R.id.card_answer) && it.text(R.id.card_answer) == "A1" && !it.shows(R.id.card_question) }
            .findViewById<View>(R.id.card_next)!!.performClick()
        // After Next the second card's question shows again, with its answer hidden once more.
        assertFalse(shown(7) { it.text(R.id.card_question) == "Q2" && it.shows(R.id.card_question) }.shows(R.id.card_answer))
    }
}
