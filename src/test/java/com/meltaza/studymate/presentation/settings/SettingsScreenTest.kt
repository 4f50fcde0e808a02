/*
 * Tests SettingsScreen against the app's database, WorkManager, content-provider access settings
 * and auth, and checks each change both on screen and in the stored UserSettings. Switches are
 * found by row position through toggleOf. Document pickers are answered with answerPicker right
 * after the tap that opened them. Most steps wait for the stored value before the next tap, so
 * each change builds on the one before it.
 */
package com.meltaza.studymate.presentation.settings

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.work.WorkManager
import com.meltaza.studymate.data.provider.ProviderAccessSettings
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.UserSettings
import com.meltaza.studymate.notification.ReminderScheduler
import com.meltaza.studymate.presentation.home.HomeScreen
import com.meltaza.studymate.presentation.review.AppScreenTest
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A screen 4000 dp tall lays out every settings row at once, so nodes can be found without
 * scrolling.
 */
@Config(qualifiers = "w411dp-h4000dp")
class SettingsScreenTest : AppScreenTest() {

    /**
     * The settings as currently stored.
     */
    private fun settings(): UserSettings = io { repo.getUserSettings().first() }

    /**
     * Clears the field and then types, so the value replaces what was there.
     */
    private fun field(label: String, value: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).apply { performTextClearance(); performTextInput(value) }

    /** The switch or checkbox in the row of [label]: rows have no semantics of their own, so it is found by position. */
    private fun toggleOf(label: String): SemanticsNodeInteraction {
        waitForText(label)
        val row = rule.onNodeWithText(label).fetchSemanticsNode().boundsInRoot
        // Matches the toggle whose vertical centre falls within the label's bounds. onNode needs
        // exactly one such toggle.
        return rule.onNode(isToggleable() and SemanticsMatcher("in the row of $label") { it.boundsInRoot.center.y in row.top..row.bottom })
    }

    /**
     * assertIsOn throws when the toggle is off; this turns the result into a boolean that
     * waitUntil can poll.
     */
    private fun SemanticsNodeInteraction.isOn() = runCatching { assertIsOn() }.isSuccess

    private fun showSettings() = show { SettingsScreen(onNavigateBack = {}) }

    /** Answers the document picker the screen just opened with [uri]. */
    private fun answerPicker(action: String, uri: Uri) {
        // The activity the screen last started for a result; its action is checked before
        // RESULT_OK comes back with the URI as data.
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        rule.runOnUiThread { shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri)) }
    }

    @Test
    fun nameAndGoalsReachHome() {
        show {
            var home by remember { mutableStateOf(false) }
            // Back switches to HomeScreen, so the saved values are seen on Home.
            if (home) HomeScreen(onNavigateToSubjectDetail = {}, onNavigateToAddSubject = {})
            else SettingsScreen(onNavigateBack = { home = true })
        }
        waitForText("Student") // the stored name, once loaded
        // The spaces around the name are trimmed on save, as the stored "Ada" shows.
        field("Your name", "  Ada  ")
        click("Save name")
        waitUntil { settings().userName == "Ada" }
        field("Daily pages", "40")
        field("Daily minutes", "0")
        field("Weekly pages", "250")
        click("Save goals")
        // A goal below 1 is stored as 1.
        waitUntil { settings().let { it.dailyPageGoal == 40 && it.dailyMinutesGoal == 1 && it.weeklyPageGoal == 250 } }
        assertEquals("Ada", settings().userName)

        clickIcon("Back")
        waitForText("Ada")
        val progress = io { repo.getTodayProgress().first() }
        // Today's progress follows the new goals: 40 pages and 1 minute.
        assertEquals(40 to 1, progress.pageGoal to progress.timeGoalMinutes)
    }

    @Test
    fun switchesRemindersAndMovesTheHourWithinTheDay() {
        showSettings()
        // The reminder hour starts at 20.
        waitForText("Reminder time 20:00")
        toggleOf("Study reminder").performClick()
        waitUntil { !settings().studyReminderEnabled }
        toggleOf("Streak reminder").performClick()
        waitUntil { !settings().streakReminderEnabled }
        toggleOf("Study reminder").assertIsOff()
        // The daily goal reminder is left on.
        assertTrue(settings().dailyGoalReminderEnabled)

        // Each tap builds on the hour shown, so the next tap waits for it (as a user would).
        repeat(5) { click("Later"); waitForText("Reminder time %02d:00".format(minOf(21 + it, 23))) }
        assertEquals(23, settings().reminderHour)
        click("Earlier")
        waitUntil { settings().reminderHour == 22 }
        // Exactly one reminder job under the unique work name is left unfinished after all these
        // changes.
        val work = WorkManager.getInstance(rule.activity).getWorkInfosForUniqueWork(ReminderScheduler.WORK_NAME).get()
        assertEquals(1, work.count { !it.state.isFinished })
    }

    /** Changes made one right after the other, before a view model's settings have loaded, all stick. */
    @Test
    fun quickChangesBuildOnEachOther() {
        // A page goal of 33 is stored before the screen loads; the quick changes must not
        // overwrite it.
        io { repo.updateUserSettings(settings().copy(dailyPageGoal = 33)) }
        showSettings()
        // A second view model, built directly on the UI thread, makes two changes back to back.
        rule.runOnUiThread { SettingsViewModel(repo, rule.activity).apply { updateUserName("Ada"); toggleStudyReminder(false) } }
        waitUntil { settings().let { it.userName == "Ada" && !it.studyReminderEnabled } }
        assertEquals(33, settings().dailyPageGoal)
    }

    @Test
    fun setsTheApiKeyAndPicksAppsToBlock() {
        showSettings()
        waitForText("Save key")
        // The spaces around the key are trimmed, so it is stored as "key-123".
        field("Gemini API key", " key-123 ")
        click("Save key")
        waitUntil { settings().geminiApiKey == "key-123" }

        // The app list stays hidden until blocking is turned on.
        assertTrue(rule.onAllNodes(hasText("YouTube")).fetchSemanticsNodes().isEmpty())
        toggleOf("Block distracting apps while studying").performClick()
        waitUntil { settings().isAppBlockingEnabled }
        waitForText("Turn on the StudyMate accessibility service")
        toggleOf("YouTube").performClick()
        // Tapping YouTube stores its package name.
        waitUntil { settings().blockedApps == setOf("com.google.android.youtube") }
        // Each tap follows the screen showing the one before, as a user's would.
        waitUntil { toggleOf("YouTube").isOn() }
        toggleOf("Reddit").performClick()
        waitUntil { settings().blockedApps.size == 2 }
        waitUntil { toggleOf("Reddit").isOn() }
        toggleOf("YouTube").performClick()
        // Tapping YouTube again removes it, which leaves only Reddit's package.
        waitUntil { settings().blockedApps == setOf("com.reddit.frontpage") }
    }

    @Test
    fun switchesContentProviderAccessOffAndOn() {
        val context = rule.activity
        showSettings()
        waitForText("Let other apps read study data")
        // Access starts on; switching it off makes reads throw SecurityException.
        toggleOf("Let other apps read study data").apply { assertIsOn(); performClick() }
        waitUntil { !ProviderAccessSettings.enabled(context) }
        assertThrows(SecurityException::class.java) { ProviderAccessSettings.enforceRead(context, "subjects") }
        toggleOf("Let other apps read study data").performClick()
        waitUntil { ProviderAccessSettings.enabled(context) }
        // Back on, the read check passes without throwing.
        ProviderAccessSettings.enforceRead(context, "subjects")

        toggleOf("Share study sessions").performClick()
        // Each table has its own switch; turning study sessions off blocks reads of that table
        // only.
        waitUntil { !ProviderAccessSettings.enabled(context, "study_sessions") }
        assertThrows(SecurityException::class.java) { ProviderAccessSettings.enforceRead(context, "study_sessions") }
        // A change made elsewhere shows on the switch.
        rule.runOnUiThread { ProviderAccessSettings.setEnabled(context, "chapters", false) }
        // waitForIdle lets the screen recompose with the new value before the switch is checked.
        rule.waitForIdle()
        toggleOf("Share chapters").assertIsOff()
    }

    @Test
    fun exportsResetsAndImportsTheDataBack() {
        val subjectId = subject("Economics")
        // One session of 12 pages over 30 minutes, which should survive the export and import.
        io { repo.insertSession(StudySession(subjectId = subjectId, startPage = 1, endPage = 12, pagesRead = 12, durationMinutes = 30)) }
        showSettings()
        val exportUri = Uri.parse("content://exports/studymate.json")
        val exported = ByteArrayOutputStream()
        // Export writes into this buffer through the shadow content resolver.
        shadowOf(rule.activity.contentResolver).registerOutputStream(exportUri, exported)
        click("Export data (JSON)")
        answerPicker(Intent.ACTION_CREATE_DOCUMENT, exportUri)
        waitForText("Data exported.")
        assertTrue(exported.toString().contains("Economics"))

        click("Erase all data")
        // The erase dialog warns that the next sync carries the deletion to the account.
        waitForText("the next sync also deletes them from your account and your other devices", substring = true)
        click("Erase")
        waitForText("All data erased.")
        assertTrue(io { repo.getAllSubjects().first() }.isEmpty())

        val badUri = Uri.parse("content://imports/bad.json")
        // Text that is not a backup must be refused with a message.
        shadowOf(rule.activity.contentResolver).registerInputStream(badUri, ByteArrayInputStream("not a backup".toByteArray()))
        click("Import data")
        answerPicker(Intent.ACTION_OPEN_DOCUMENT, badUri)
        waitForText("That file is not a StudyMate export.")

        val goodUri = Uri.parse("content://imports/studymate.json")
        // Feeding the exported bytes back restores the subject and the session.
        shadowOf(rule.activity.contentResolver).registerInputStream(goodUri, ByteArrayInputStream(exported.toByteArray()))
        click("Import data")
        answerPicker(Intent.ACTION_OPEN_DOCUMENT, goodUri)
        waitForText("Data imported.")
        assertEquals(listOf("Economics"), io { repo.getAllSubjects().first() }.map { it.name })
        val session = io { repo.getAllSessions().first() }.single()
        assertEquals(12 to 30, session.pagesRead to session.durationMinutes)
    }

    @Test
    fun loadsDemoData() {
        showSettings()
        click("Load demo data")
        waitForText("Demo data loaded.")
        // The test only checks that at least one subject now exists.
        assertFalse(io { repo.getAllSubjects().first() }.isEmpty())
    }

    @Test
    fun signsInFromTheAccountSectionSyncsAndSignsOut() {
        // Gives the sync something to upload.
        subject("Law")
        // The device is online (Robolectric's default network is not validated).
        val cm = rule.activity.getSystemService(ConnectivityManager::class.java)!!
        // A network with the INTERNET and VALIDATED capabilities, set on the active network.
        val online = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        showSettings()
        waitForText("Sync is off")
        click("Sign in / create account")
        click("New here? Create an account")
        val email = "settings-${System.nanoTime()}@example.com"
        field("Email", email)
        field("Password", "secret123")
        click("Create account")
        // The account's email shows once it is signed in.
        waitForText(email)
        click("Sync now")
        waitForText("Last synced", substring = true)
        waitForText("Everything is synced")

        // The Sign out icon opens a confirmation; its button signs out and turns sync off.
        clickIcon("Sign out")
        waitForText("Sign out?")
        click("Sign out")
        waitForText("Not signed in")
        waitForText("Sync is off")
    }
}
