/*
 * Starts FocusTimerService in pomodoro mode with a label and 1500 seconds. It then presses the
 * notification's Pause, Resume and Stop actions by feeding their saved intents back into
 * onStartCommand. At each step the test checks the notification and whether
 * StudySessionState.isActive is set. At the end the service must have stopped itself, and
 * FocusTimerBridge must have emitted Paused, Resumed and Stopped in that order. The plain
 * Application config keeps StudyMateApp's startup out of this test.
 */
package com.meltaza.studymate.platform

import org.robolectric.annotation.Config
import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.meltaza.studymate.notification.FocusTimerBridge
import com.meltaza.studymate.presentation.focus.service.FocusTimerService
import com.meltaza.studymate.presentation.focus.service.StudySessionState
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class FocusTimerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE)
    /**
     * single() requires exactly one action with that title. The saved intent is the one the
     * PendingIntent would deliver when tapped.
     */
    private fun Notification.tap(action: String): Intent = shadowOf(actions.single { it.title == action }.actionIntent).savedIntent

    @Test
    fun runningTimerShowsItsNotificationWhoseActionsReachTheFocusScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val received = mutableListOf<FocusTimerBridge.Command>()
        // Unconfined with UNDISPATCHED subscribes before the service starts, so no command is
        // missed; the collection runs until it is cancelled at the end.
        val collector = GlobalScope.launch(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { FocusTimerBridge.commands.toList(received) }
        val start = Intent(app, FocusTimerService::class.java).setAction(FocusTimerService.ACTION_START)
            .putExtra(FocusTimerService.EXTRA_LABEL, "Biology")
            .putExtra(FocusTimerService.EXTRA_MODE, FocusTimerService.MODE_POMODORO)
            .putExtra(FocusTimerService.EXTRA_INITIAL_SECONDS, 1500L)
        // create() and then startCommand deliver the start intent, as starting the service would.
        val service = Robolectric.buildService(FocusTimerService::class.java, start).create().startCommand(0, 1).get()
        val running = shadowOf(service).lastForegroundNotification
        assertEquals("Biology", running.title())
        // The running notification shows a countdown chronometer, not fixed text.
        assertTrue(running.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER))
        assertTrue(running.extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN))
        assertTrue(StudySessionState.isActive.value)

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        service.onStartCommand(running.tap("Pause"), 0, 2)
        // The paused state is read back from the same notification id that the service keeps
        // updating.
        val paused = notifications.getNotification(2001)
        assertTrue(paused.extras.getString(Notification.EXTRA_TEXT)!!.endsWith("remaining (paused)"))
        // Pausing clears isActive, so a paused timer no longer counts as a running session.
        assertFalse(StudySessionState.isActive.value)

        service.onStartCommand(paused.tap("Resume"), 0, 3)
        assertTrue(StudySessionState.isActive.value)
        service.onStartCommand(notifications.getNotification(2001).tap("Stop"), 0, 4)
        assertFalse(StudySessionState.isActive.value)
        // Stop ends the session and makes the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(listOf(FocusTimerBridge.Command.Paused, FocusTimerBridge.Command.Resumed, FocusTimerBridge.Command.Stopped), received)
        // Cancels the GlobalScope collector so it doesn't outlive the test.
        collector.cancel()
    }
}
