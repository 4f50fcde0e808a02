package com.meltaza.studymate.presentation.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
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

@Config(qualifiers = "w411dp-h4000dp")
class SettingsScreenTest : AppScreenTest() {

    private fun settings(): UserSettings = io { repo.getUserSettings().first() }

    private fun field(label: String, value: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).apply { performTextClearance(); performTextInput(value) }

    private fun toggleOf(label: String) = rule.onNode(isToggleable() and hasAnySibling(hasText(label)))

    private fun showSettings() = show { SettingsScreen(onNavigateBack = {}) }

    /** Answers the document picker the screen just opened with [uri]. */
    private fun answerPicker(action: String, uri: Uri) {
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        rule.runOnUiThread { shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri)) }
    }





    @Test
    fun exportsResetsAndImportsTheDataBack() {
        val subjectId = subject("Economics")
        io { repo.insertSession(StudySession(subjectId = subjectId, startPage = 1, endPage = 12, pagesRead = 12, durationMinutes = 30)) }
        showSettings()
        val exportUri = Uri.parse("content://exports/studymate.json")
        val exported = ByteArrayOutputStream()
        shadowOf(rule.activity.contentResolver).registerOutputStream(exportUri, exported)
        click("Export data (JSON)")
        answerPicker(Intent.ACTION_CREATE_DOCUMENT, exportUri)
        waitForText("Data exported.")
        assertTrue(exported.toString().contains("Economics"))

        click("Erase all data")
        click("Erase")
        waitForText("All data erased.")
        assertTrue(io { repo.getAllSubjects().first() }.isEmpty())

        val badUri = Uri.parse("content://imports/bad.json")
        shadowOf(rule.activity.contentResolver).registerInputStream(badUri, ByteArrayInputStream("not a backup".toByteArray()))
        click("Import data")
        answerPicker(Intent.ACTION_OPEN_DOCUMENT, badUri)
        waitForText("That file is not a StudyMate export.")

        val goodUri = Uri.parse("content://imports/studymate.json")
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
        assertFalse(io { repo.getAllSubjects().first() }.isEmpty())
    }

}
