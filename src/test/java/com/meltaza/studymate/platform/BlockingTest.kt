/*
 * Feeds window-change events for chosen packages to StudyBlockAccessibilityService under
 * StudyMateApp, whose Koin graph supplies the repository. App blocking is turned on with two
 * listed packages. Outside a focus session nothing is blocked. During a session, a listed package
 * starts BlockedAppActivity, is counted in focusInsight, and shows its name and the current
 * subject; an unlisted one starts nothing. StudySessionState is global, so it is reset after the
 * test.
 */
package com.meltaza.studymate.platform

import org.robolectric.annotation.Config
import android.app.Application
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.meltaza.studymate.StudyMateApp
import com.meltaza.studymate.domain.repository.StudyRepository
import com.meltaza.studymate.presentation.blocking.BlockedAppActivity
import com.meltaza.studymate.presentation.blocking.StudyBlockAccessibilityService
import com.meltaza.studymate.presentation.focus.service.StudySessionState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@Config(application = StudyMateApp::class)
@RunWith(RobolectricTestRunner::class)
class BlockingTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val repo: StudyRepository get() = GlobalContext.get().get()
    /**
     * Runs repository calls on IO, off Robolectric's main thread.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @get:Rule val compose = createEmptyComposeRule()

    @After fun stop() { stopKoin(); StudySessionState.isActive.value = false }

    @Test
    fun openingABlockedAppDuringFocusShowsTheBlockedScreenAndCountsIt() {
        io { repo.updateUserSettings(repo.getUserSettings().first().copy(isAppBlockingEnabled = true, blockedApps = setOf("com.instagram.android", "org.example.game"))) }
        val service = Robolectric.setupService(StudyBlockAccessibilityService::class.java)
        // onServiceConnected is protected in AccessibilityService, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onServiceConnected")
        fun open(pkg: String): Intent? {
            // Sends one window-state event for the package, then returns the next activity start
            // that was recorded, or null if there was none.
            service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
            return shadowOf(app).nextStartedActivity
        }
        // No session running: nothing is blocked.
        assertNull(open("com.instagram.android"))
        StudySessionState.isActive.value = true
        StudySessionState.currentSubjectLabel.value = "Biology"
        // The decision may be made on another thread, so await idles the main looper until an
        // activity start appears.
        val blocked = await { open("com.instagram.android") }
        assertEquals(BlockedAppActivity::class.java.name, blocked.component?.className)
        // The activity is started from a service, so it must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue(blocked.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertNull(open("com.android.chrome"))
        // Waits until today's count reaches 1: only the listed app opened during the session
        // counts, not the Chrome open.
        val insight = await { io { repo.focusInsight.first() }.takeIf { it.today == 1 } }
        assertEquals("com.instagram.android", insight.worstApp)

        ActivityScenario.launch<BlockedAppActivity>(blocked)
        compose.onNodeWithText("Instagram is blocked").assertExists()
        compose.onNodeWithText("Back to Biology: this app can wait until the session ends.").assertExists()
        // An app missing from the catalogue shows its package name.
        assertEquals("org.example.game", BlockedAppActivity::class.java.name.let { open("org.example.game") }?.getStringExtra("extra_app_name"))
    }
}
