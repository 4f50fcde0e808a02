/*
 * Robolectric tests of what StudyMateApp sets up when it starts: its notification channels and the
 * unique daily reminder work, read back through WorkManager's work info. The second test seeds
 * settings and sessions through the repository from the app's Koin graph. It then runs
 * DailyReminderWorker once and compares the notifications it posted. Each test gets a fresh
 * application, so Koin is stopped afterwards for the next start to build its own graph.
 */
package com.meltaza.studymate.platform

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.meltaza.studymate.StudyMateApp
import com.meltaza.studymate.domain.model.StudySession
import com.meltaza.studymate.domain.model.Subject
import com.meltaza.studymate.domain.repository.StudyRepository
import com.meltaza.studymate.notification.DailyReminderWorker
import com.meltaza.studymate.notification.ReminderScheduler
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Channels and the daily reminder check, as StudyMateApp sets them up at start. */
@Config(application = StudyMateApp::class)
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, not a stored value, so each access resolves from the graph started for the current
     * test.
     */
    private val repo: StudyRepository get() = GlobalContext.get().get()

    @After fun stop() = stopKoin()

    /**
     * Reads the unique work, keeps the one entry not yet finished and turns its next run time into
     * a local hour. For example, a next run at 20:00 gives 20. It yields null when there is no
     * unfinished entry or more than one, because singleOrNull returns null in both cases.
     */
    private fun scheduledHour() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(ReminderScheduler.WORK_NAME).get()
        .singleOrNull { !it.state.isFinished }
        ?.let { Calendar.getInstance().apply { timeInMillis = it.nextScheduleTimeMillis }.get(Calendar.HOUR_OF_DAY) }

    @Test
    fun startMakesTheChannelsAndSchedulesTheCheckAtTheHourThatMovesWithIt() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Set equality, so a missing channel or any extra channel fails the test.
        assertEquals(setOf("focus_timer", "reminders"), manager.notificationChannels.map { it.id }.toSet())
        // No hour stored yet: 20:00.
        assertEquals(20, await { scheduledHour() })
        // The test expects a new hour to leave a single unfinished entry, now due at 07:00.
        ReminderScheduler.scheduleDailyCheck(app, 7)
        assertEquals(7, scheduledHour())
    }

    @Test
    fun dailyCheckPostsTheRemindersSwitchedOn() {
        // Granted before the worker runs, so posting is not cut off for want of the runtime
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Blocks until the seeding suspend calls finish off the main thread, before the worker is
        // enqueued.
        runBlocking(Dispatchers.IO) {
            // The study reminder is switched off, so only the goal and streak reminders are
            // expected; 50 pages is the goal they measure against.
            repo.updateUserSettings(repo.getUserSettings().first().copy(
                dailyPageGoal = 50, studyReminderEnabled = false, dailyGoalReminderEnabled = true, streakReminderEnabled = true))
            // Studied yesterday and the day before, not yet today.
            val biology = repo.insertSubject(Subject(name = "Biology", bookTitle = "Cells", totalPages = 100))
            (1..2).forEach { daysAgo ->
                val date = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo.toLong())
                // Pages 10–15 one day back and 20–25 two days back; with nothing today, all 50
                // goal pages remain.
                repo.insertSession(StudySession(subjectId = biology, startPage = daysAgo * 10, endPage = daysAgo * 10 + 5, durationMinutes = 20, dateMillis = date))
            }
        }
        // A one-time request runs the worker now instead of waiting for the scheduled hour.
        val request = OneTimeWorkRequestBuilder<DailyReminderWorker>().build()
        val work = WorkManager.getInstance(app)
        work.enqueue(request)
        // Waits for any finished state, whether succeeded, failed or cancelled; the notification
        // check below decides the outcome.
        await { work.getWorkInfoById(request.id).get()?.state?.takeIf { it.isFinished } }
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Both lists are sorted, so the order in which the worker posts does not matter.
        assertEquals(
            listOf("Daily goal: 50 pages left to reach today's goal.", "Keep your streak: Study today to keep your 2-day streak."),
            manager.allNotifications.map { "${it.extras.getString(Notification.EXTRA_TITLE)}: ${it.extras.getString(Notification.EXTRA_TEXT)}" }.sorted(),
        )
    }
}
