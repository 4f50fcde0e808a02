/*
 * Tests the first-run flow through the full app. The sign-in gate ("Welcome back") comes first.
 * Skipping it, or creating an account, sets hasSeenAuthGate, so the next launch shows onboarding
 * ("Get started") instead. Each test relaunches MainActivity to check what persists across a
 * restart, reading auth state, SyncPrefs and stored settings through the Koin-provided
 * repositories.
 */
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
import org.robolectric.annotation.Config

/** Issue 8: the sign-in gate and onboarding, through MainActivity (on a screen tall enough to show the whole gate). */
@Config(qualifiers = "h1000dp")
class SignInGateTest : MainAppTest() {
    /**
     * nanoTime gives each test instance its own address, so accounts created by different tests do
     * not share an email.
     */
    private val email = "ada${System.nanoTime()}@example.com"

    @Test
    fun newUserMeetsTheGateAndSkippingLeavesItForGood() {
        launch()
        waitForText("Welcome back")
        click("Skip for now")
        waitForText("Study today")
        // The skip is stored in SyncPrefs, and the relaunch below relies on it to open on
        // onboarding.
        assertTrue(syncPrefs.hasSeenAuthGate)

        launch()
        waitForText("Get started")
        assertFalse(shows("Welcome back"))
    }

    @Test
    fun creatingAnAccountLeavesTheGateAndSignsInAgainLater() {
        launch()
        click("New here? Create an account")
        type("Email", email)
        type("Password", "secret1")
        click("Create account")
        waitForText("Get started")
        // authStatus is a flow; first() takes its current value, and the cast fails the test
        // unless the user is signed in with this email.
        assertEquals(email, (io { auth.authStatus.first() } as AuthStatus.SignedIn).user.email)

        // After sign-out the relaunch still skips the gate, because hasSeenAuthGate stays set.
        signOut()
        launch()
        waitForText("Get started")
        assertFalse(shows("Welcome back"))
        click("Get started")

        // Later, from Settings' account dialog, with the same account.
        clickIcon("Settings")
        waitForText("Sign in / create account")
        // performScrollTo brings the row into view before the click, since the entry can sit below
        // the visible part of Settings.
        rule.onNodeWithText("Sign in / create account").performScrollTo().performClick()
        waitForText("Welcome back")
        type("Email", email)
        type("Password", "secret1")
        click("Sign in")
        // The gate disappears once sign-in succeeds, and the auth state is then checked for the
        // same email.
        waitForGone("Welcome back")
        assertEquals(email, (io { auth.authStatus.first() } as AuthStatus.SignedIn).user.email)
    }

    @Test
    fun emptyOrShortPasswordIsRefused() {
        launch()
        click("New here? Create an account")
        type("Email", email)
        // The hint shows while the password is still empty, and the button stays disabled.
        waitForText("At least 6 characters")
        assertFalse(isButtonEnabled("Create account"))
        // Five characters are still refused; six clear the hint and enable the button.
        type("Password", "12345")
        assertTrue(shows("At least 6 characters"))
        assertFalse(isButtonEnabled("Create account"))
        type("Password", "123456")
        assertFalse(shows("At least 6 characters"))
        assertTrue(isButtonEnabled("Create account"))
    }

    @Test
    fun onboardingSavesNameAndGoalsAndTheAppThenOpensOnHome() {
        // Setting the flag directly gets past the gate, so the launch opens straight on
        // onboarding.
        syncPrefs.hasSeenAuthGate = true
        launch()
        waitForText("Get started")
        type("Your name", "Ada")
        type("Daily page goal", "40")
        type("Daily study minutes", "90")
        click("Get started")
        waitForText("Study today")
        waitForText("Ada")
        val settings = io { repo.getUserSettings().first() }
        assertEquals(listOf<Any>("Ada", 40, 90, true), listOf(settings.userName, settings.dailyPageGoal, settings.dailyMinutesGoal, settings.hasCompletedOnboarding))
        val today = io { repo.getTodayProgress().first() }
        // Today's progress takes its goals from the onboarding values: 40 pages and 90 minutes.
        assertEquals(40 to 90, today.pageGoal to today.timeGoalMinutes)

        // Once onboarding is done, a relaunch opens on Home with the saved name and no onboarding.
        launch()
        waitForText("Ada")
        assertTrue(shows("Study today"))
        assertFalse(shows("Get started"))
    }
}
