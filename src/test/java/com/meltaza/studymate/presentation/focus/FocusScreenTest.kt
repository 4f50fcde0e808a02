package com.meltaza.studymate.presentation.focus

import android.app.Application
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = StudyMateApp::class, qualifiers = "w420dp-h2400dp")
class FocusScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private var addSubjectOpened = false

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun show() = compose.setContent {
        StudyMateTheme { FocusScreen(onNavigateToAddSubject = { addSubjectOpened = true }) }
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun withoutSubjects_addSubjectOpens() {
        show()
        compose.waitForText("Add subject")
        click("Add subject")
        assertTrue(addSubjectOpened)
    }



}
