package com.meltaza.studymate.notification

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.meltaza.studymate.R
import com.meltaza.studymate.domain.repository.StudyRepository
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object ReminderScheduler {
    const val WORK_NAME = "studymate_daily_reminder"

    /** (Re)schedules the daily check at hour:00 local time; a new hour replaces the old schedule. */
    fun scheduleDailyCheck(context: Context, hour: Int) {
        val now = Calendar.getInstance()
        val next = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            if (!after(now)) add(Calendar.DAY_OF_YEAR, 1)
        }
        val request = PeriodicWorkRequestBuilder<DailyReminderWorker>(1, TimeUnit.DAYS)
            .setInitialDelay(next.timeInMillis - now.timeInMillis, TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, request)
    }
}

/** The daily check: reads the reminder switches as they are now and posts the reminders they enable. */
class DailyReminderWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params), KoinComponent {

    private val repository: StudyRepository by inject()

    override suspend fun doWork(): Result {
        val settings = repository.getUserSettings().first()
        val progress = repository.getTodayProgress().first()
        val streak = repository.streakInfo.first()
        val context = applicationContext
        if (settings.studyReminderEnabled && progress.sessionCount == 0) {
            NotificationHelper.showReminder(
                context, ID_STUDY,
                context.getString(R.string.reminder_study_title),
                context.getString(R.string.reminder_study_text),
            )
        }
        if (settings.dailyGoalReminderEnabled && progress.pagesStudied < progress.pageGoal) {
            NotificationHelper.showReminder(
                context, ID_GOAL,
                context.getString(R.string.reminder_goal_title),
                context.getString(R.string.reminder_goal_text, progress.pageGoal - progress.pagesStudied),
            )
        }
        if (settings.streakReminderEnabled && streak.currentStreakDays > 0 && !streak.isStudiedToday) {
            NotificationHelper.showReminder(
                context, ID_STREAK,
                context.getString(R.string.reminder_streak_title),
                context.getString(R.string.reminder_streak_text, streak.currentStreakDays),
            )
        }
        return Result.success()
    }

    private companion object {
        const val ID_STUDY = 3001
        const val ID_GOAL = 3002
        const val ID_STREAK = 3003
    }
}
