/*
 * Base class for tests that show one screen inside a plain ComponentActivity, backed by the app's
 * own Koin graph and Room database. Tests seed data through the repository with subject and cards
 * before calling show, and read it back with cardsOf. The helpers wait up to 10 seconds for text
 * to appear or go. Koin is stopped after each test so that the next test's application can start
 * it again.
 */
package com.meltaza.studymate.presentation.review

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.meltaza.studymate.domain.model.Flashcard
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.repository.StudyRepository
import com.meltaza.studymate.ui.theme.StudyMateTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin

/** The app as it starts (StudyMateApp's Koin graph, Room), one screen shown in an activity. */
@RunWith(AndroidJUnit4::class)
@org.robolectric.annotation.Config(application = com.meltaza.studymate.StudyMateApp::class)
abstract class AppScreenTest {
    /**
     * This rule launches the ComponentActivity itself, so tests can use rule.activity for shadows
     * and the content resolver.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Resolved on every access from the current Koin context, which is new in each test.
     */
    protected val repo: StudyRepository get() = GlobalContext.get().get()

    @After
    fun stopApp() = stopKoin()

    protected fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Wraps the content in StudyMateTheme, so the screen is styled as it is in the app.
     */
    protected fun show(content: @Composable () -> Unit) = rule.setContent { StudyMateTheme { content() } }

    /**
     * Every subject gets a 100-page book. The return value is the inserted row id, which tests
     * pass on as subjectId.
     */
    protected fun subject(name: String): Long =
        io { repo.insertSubject(Subject(name = name, bookTitle = "$name book", totalPages = 100)) }

    /**
     * Cards are numbered from 1, so a count of 3 gives Q1/A1 to Q3/A3. shape then runs on each
     * numbered card, so a test can change fields with copy. Returns the ids from insertCards.
     */
    protected fun cards(subjectId: Long, count: Int, shape: Flashcard.() -> Flashcard = { this }): List<Long> =
        io { repo.insertCards((1..count).map { Flashcard(subjectId = subjectId, question = "Q$it", answer = "A$it").shape() }) }

    /**
     * first() takes the flow's current list, so it shows the writes that have finished by the time
     * it is called.
     */
    protected fun cardsOf(subjectId: Long): List<Flashcard> = io { repo.getCardsForSubject(subjectId).first() }

    protected fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    protected fun waitForGone(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /** Waits while the main looper runs, so work that the app posts back to it (callbacks after a write) lands. */
    protected fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    protected fun click(text: String) {
        waitForText(text)
        // onNodeWithText needs exactly one match, so the click fails if the text is on more than
        // one node.
        rule.onNodeWithText(text).performClick()
    }

    protected fun clickIcon(description: String) {
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(description).performClick()
    }
}
