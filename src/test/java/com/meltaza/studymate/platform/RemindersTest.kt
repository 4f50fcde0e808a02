package com.meltaza.studymate.platform

import org.robolectric.annotation.Config
import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.meltaza.studymate.domain.model.StreakInfo
import com.meltaza.studymate.domain.model.TodayProgress
import com.meltaza.studymate.domain.model.UserSettings
import com.meltaza.studymate.domain.repository.StudyRepository
import com.meltaza.studymate.notification.DailyReminderWorker
import com.meltaza.studymate.notification.NotificationHelper
import com.meltaza.studymate.notification.ReminderScheduler
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val repo = FakeRepository()

    @Before fun start() {
        startKoin { modules(module { single<StudyRepository> { repo } }) }
        runCatching { WorkManager.initialize(app, Configuration.Builder().build()) }
        NotificationHelper.ensureChannels(app)
    }
    @After fun stop() = stopKoin()

    @Test
    fun channelsExist() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(setOf("focus_timer", "reminders"), manager.notificationChannels.map { it.id }.toSet())
    }

    @Test
    fun dailyCheckIsScheduledAtTheHourAndMovesWithIt() {
        val work = WorkManager.getInstance(app)
        fun scheduledHour() = work.getWorkInfosForUniqueWork(ReminderScheduler.WORK_NAME).get()
            .single { !it.state.isFinished }
            .let { Calendar.getInstance().apply { timeInMillis = it.nextScheduleTimeMillis }.get(Calendar.HOUR_OF_DAY) }
        ReminderScheduler.scheduleDailyCheck(app, 20)
        assertEquals(20, scheduledHour())
        ReminderScheduler.scheduleDailyCheck(app, 7)
        assertEquals(7, scheduledHour())
    }

    @Test
    fun dailyCheckPostsTheRemindersSwitchedOn() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        repo.settings.value = UserSettings(studyReminderEnabled = false, dailyGoalReminderEnabled = true, streakReminderEnabled = true)
        repo.progress = TodayProgress(pagesStudied = 20, pageGoal = 50)
        repo.streak = StreakInfo(currentStreakDays = 3)
        val request = OneTimeWorkRequestBuilder<DailyReminderWorker>().build()
        val work = WorkManager.getInstance(app)
        work.enqueue(request)
        await { work.getWorkInfoById(request.id).get()?.state?.takeIf { it.isFinished } }
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(
            listOf("Daily goal: 30 pages left to reach today's goal.", "Keep your streak: Study today to keep your 3-day streak."),
            manager.allNotifications.map { "${it.extras.getString(Notification.EXTRA_TITLE)}: ${it.extras.getString(Notification.EXTRA_TEXT)}" }.sorted(),
        )
    }
}
