package com.meltaza.studymate.presentation.main

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.meltaza.studymate.domain.model.AuthStatus
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 8: the sign-in gate and onboarding, through MainActivity. */
class SignInGateTest : MainAppTest() {
    private val email = "ada${System.nanoTime()}@example.com"




    @Test
    fun onboardingSavesNameAndGoalsAndTheAppThenOpensOnHome() {
        syncPrefs.hasSeenAuthGate = true
        launch()
        waitForText("Get started")
        type("Your name", "Ada")
        type("Daily page goal", "40")
        type("Daily study minutes", "90")
        click("Get started")
        waitForText("Study today")
        assertTrue(shows("Ada"))
        val settings = io { repo.getUserSettings().first() }
        assertEquals(listOf<Any>("Ada", 40, 90, true), listOf(settings.userName, settings.dailyPageGoal, settings.dailyMinutesGoal, settings.hasCompletedOnboarding))
        val today = io { repo.getTodayProgress().first() }
        assertEquals(40 to 90, today.pageGoal to today.timeGoalMinutes)

        launch()
        waitForText("Ada")
        assertTrue(shows("Study today"))
        assertFalse(shows("Get started"))
    }
}
