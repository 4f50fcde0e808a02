/*
 * Runs the whole app as a user would, by launching MainActivity under Robolectric with
 * StudyMateApp as the application, so the app's own Koin graph provides the repositories that
 * tests read back. Subclasses call launch to start or restart the activity. They then drive
 * Compose nodes with helpers that find nodes by text or content description, and these helpers
 * poll for up to 15 seconds before acting. After each test the activity is closed, the Firebase
 * user is signed out and Koin is stopped, so the next test's application starts from a clean
 * state.
 */
package com.meltaza.studymate.presentation.main

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.meltaza.studymate.MainActivity
import com.meltaza.studymate.StudyMateApp
import com.meltaza.studymate.data.sync.SyncPrefs
import com.meltaza.studymate.domain.repository.AuthRepository
import com.meltaza.studymate.domain.repository.StudyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config

/** The app as a user starts it: StudyMateApp's Koin graph and MainActivity, launched (and relaunched) by the test. */
@RunWith(AndroidJUnit4::class)
@Config(application = StudyMateApp::class)
abstract class MainAppTest {
    /**
     * An empty compose rule owns no activity; the Compose tree it inspects belongs to whichever
     * MainActivity the scenario has launched.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Stays null until the first launch, and while it is null, back and the teardown's close do
     * nothing.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * These are getters, not stored values: each access resolves from the current Koin context,
     * which is a new one in every test.
     */
    protected val repo: StudyRepository get() = GlobalContext.get().get()
    protected val auth: AuthRepository get() = GlobalContext.get().get()
    protected val syncPrefs: SyncPrefs get() = GlobalContext.get().get()

    /** Starts MainActivity, closing the one before: a restart of the app's screen. */
    protected fun launch() {
        // Closing the old activity first keeps at most one MainActivity alive, so node lookups see
        // a single screen.
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun stopApp() {
        scenario?.close()
        signOut()
        // StudyMateApp starts Koin again for the next test, and Koin's startKoin fails if a
        // context is already running.
        stopKoin()
    }

    /** Signs out at Firebase (the stand-in) only: the repository's signOut also waits for Credential Manager on the main thread. */
    protected fun signOut() = FirebaseAuth.getInstance().signOut()

    /** The system back gesture / button. */
    protected fun back() {
        // Dispatching through the activity's OnBackPressedDispatcher runs the registered back
        // handlers, as a real back press would.
        scenario?.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    }

    /**
     * Runs a suspend repository call to the end from the test thread, blocking on Dispatchers.IO
     * rather than on the main looper.
     */
    protected fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Polls the semantics tree until a node with the text exists. With substring true, a fragment
     * such as a prefix also matches. After 15 seconds it fails with a timeout.
     */
    protected fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(15_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    protected fun waitForGone(text: String) = rule.waitUntil(15_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Checks once, without waiting, so it suits asserting that something is absent after something
     * else has been awaited.
     */
    protected fun shows(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    protected fun click(text: String, substring: Boolean = false) {
        waitForText(text, substring)
        // onNodeWithText needs exactly one match, so this click fails when the text is on more
        // than one node.
        rule.onNodeWithText(text, substring).performClick()
    }

    protected fun clickIcon(description: String) {
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(description).performClick()
    }

    /**
     * Finds the editable field whose text includes the label, then replaces its whole content.
     * append below keeps the existing content and adds to it.
     */
    protected fun type(label: String, value: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)

    protected fun append(label: String, value: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(value)

    /**
     * Returns true only if some node with this text is enabled, so a disabled button gives false.
     */
    protected fun isButtonEnabled(text: String) =
        rule.onAllNodes(hasText(text) and isEnabled(), useUnmergedTree = false).fetchSemanticsNodes().isNotEmpty()
}
