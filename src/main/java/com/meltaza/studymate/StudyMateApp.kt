/*
 * Starts the application process. Koin comes up first with appModule; then the notification
 * channels are created and SyncManager is started. Two independent IO coroutines follow: one seeds
 * three default challenges when the challenge table is empty, the other schedules the daily
 * reminder check at the stored hour. These jobs have no guaranteed order relative to each other or
 * to the first activity. The class also implements Configuration.Provider, supplying WorkManager a
 * default Configuration.
 */
package com.meltaza.studymate

import android.app.Application
import androidx.work.Configuration
import com.meltaza.studymate.data.local.StudyMateDatabase
import com.meltaza.studymate.data.local.entity.ChallengeEntity
import com.meltaza.studymate.data.sync.SyncManager
import com.meltaza.studymate.di.appModule
import com.meltaza.studymate.notification.NotificationHelper
import com.meltaza.studymate.notification.ReminderScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class StudyMateApp : Application(), Configuration.Provider {
    /** WorkManager starts on demand from this, as SyncManager.start() schedules work at once. */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()

        // Koin must start first, because every get() below depends on it, including
        // those in the background coroutines.
        startKoin {
            // Only error-level Koin messages are logged.
            androidLogger(Level.ERROR)
            androidContext(this@StudyMateApp)
            modules(appModule)
        }

        // Create notification channels on startup
        NotificationHelper.ensureChannels(this)

        // SyncManager comes from the Koin container, so this call must stay after startKoin.
        get<SyncManager>().start()

        // Seed default challenges when none exist
        CoroutineScope(Dispatchers.IO).launch {
            // The scope is created ad hoc and not kept, so nothing cancels this job; it runs apart
            // from the reminder job.
            val db: StudyMateDatabase = get()
            val challengeDao = db.challengeDao()
            // first() reads one snapshot of the flow and stops collecting. Seeding therefore
            // happens once per startup, and only if the table is empty at that moment.
            val existing = challengeDao.getAllChallenges().first()
            if (existing.isEmpty()) {
                challengeDao.insertAll(defaultChallenges())
            }
        }

        // Schedule daily reminder check
        CoroutineScope(Dispatchers.IO).launch {
            val db: StudyMateDatabase = get()
            // Falls back to hour 20 when no settings row is returned; a stored value such as 7
            // would schedule the check at 7 instead.
            val reminderHour = db.userSettingsDao().getUserSettingsSync()?.reminderHour ?: 20
            ReminderScheduler.scheduleDailyCheck(this@StudyMateApp, reminderHour)
        }
    }

    /**
     * Three challenges, each lasting 30 days and starting from zero progress, with rewards of
     * 1000, 800 and 600 XP.
     */
    private fun defaultChallenges() = listOf(
        ChallengeEntity(
            title = "1,500 Pages Academic Sprint",
            description = "Read 1,500 total pages across all your subjects within 30 days.",
            targetType = "PAGES", targetValue = 1500, currentValue = 0, durationDays = 30, rewardXp = 1000,
        ),
        ChallengeEntity(
            title = "50 Hours Deep Focus Club",
            description = "Log 50 total hours of study time.",
            targetType = "HOURS", targetValue = 50, currentValue = 0, durationDays = 30, rewardXp = 800,
        ),
        ChallengeEntity(
            title = "21-Day Habit Builder",
            description = "Maintain a continuous daily study streak for 21 consecutive days.",
            targetType = "STREAK", targetValue = 21, currentValue = 0, durationDays = 30, rewardXp = 600,
        ),
    )
}
