/*
 * Shows the stored user settings to the settings screen as a StateFlow and writes each change back
 * through the repository. Every setter goes through launchLocked, which reads the latest stored
 * settings, copies them with one field changed and saves the copy while holding a mutex. Changing
 * the reminder hour also reschedules the daily check. Export, import, reset and demo seeding run
 * straight in viewModelScope without the lock and report back through callbacks.
 */
package com.meltaza.studymate.presentation.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltaza.studymate.domain.model.UserSettings
import com.meltaza.studymate.domain.repository.StudyRepository
import com.meltaza.studymate.notification.ReminderScheduler
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SettingsViewModel(private val repository: StudyRepository, private val context: Context) : ViewModel() {

    /**
     * Emits a loading state until the repository's first settings arrive. The upstream keeps
     * running for 5000 ms after the last collector leaves, so a short screen rotation does not
     * restart it.
     */
    val uiState: StateFlow<SettingsUiState> = repository.getUserSettings()
        .map { settings -> SettingsUiState(settings = settings, isLoading = false) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = SettingsUiState(isLoading = true)
        )

    /**
     * Only launchLocked takes this lock, so the setters run one after another but the data
     * operations below are not ordered with them.
     */
    private val settingsLock = Mutex()

    /**
     * Runs one settings update at a time on the stored settings, so none overwrites an earlier
     * change, even one made before the first emission.
     */
    private fun launchLocked(update: suspend (current: UserSettings) -> Unit) =
        viewModelScope.launch { settingsLock.withLock { update(repository.getUserSettings().first()) } }

    /**
     * Each goal is clamped to at least 1, so 0 or -5 is stored as 1.
     */
    fun updateGoals(dailyPages: Int, dailyMinutes: Int, weeklyPages: Int) {
        launchLocked { current ->
            repository.updateUserSettings(current.copy(
                dailyPageGoal = dailyPages.coerceAtLeast(1),
                dailyMinutesGoal = dailyMinutes.coerceAtLeast(1),
                weeklyPageGoal = weeklyPages.coerceAtLeast(1)
            ))
        }
    }

    /**
     * Only surrounding whitespace is removed, so a blank name is stored as an empty string.
     */
    fun updateUserName(name: String) {
        launchLocked { current ->
            repository.updateUserSettings(current.copy(userName = name.trim()))
        }
    }

    fun toggleStudyReminder(enabled: Boolean) {
        launchLocked { current ->
            repository.updateUserSettings(current.copy(studyReminderEnabled = enabled))
        }
    }

    fun toggleDailyGoalReminder(enabled: Boolean) {
        launchLocked { current ->
            repository.updateUserSettings(current.copy(dailyGoalReminderEnabled = enabled))
        }
    }

    fun toggleStreakReminder(enabled: Boolean) {
        launchLocked { current ->
            repository.updateUserSettings(current.copy(streakReminderEnabled = enabled))
        }
    }

    fun updateReminderHour(hour: Int) {
        launchLocked { current ->
            val safeHour = hour.coerceIn(0, 23)
            repository.updateUserSettings(current.copy(reminderHour = safeHour))
            
            // Reschedule the daily check for the new hour
            ReminderScheduler.scheduleDailyCheck(context, safeHour)
        }
    }

    /**
     * The key is stored trimmed, with no other check on its content.
     */
    fun updateGeminiApiKey(apiKey: String) {
        launchLocked { current ->
            repository.updateUserSettings(current.copy(geminiApiKey = apiKey.trim()))
        }
    }

    fun toggleAppBlocking(enabled: Boolean) {
        launchLocked { current ->
            repository.updateUserSettings(current.copy(isAppBlockingEnabled = enabled))
        }
    }

    /**
     * Set plus and minus make this idempotent: adding a package already in the set, or removing
     * one that is not there, saves an unchanged set.
     */
    fun toggleBlockedApp(packageName: String, blocked: Boolean) {
        launchLocked { current ->
            val newSet = if (blocked) {
                current.blockedApps + packageName
            } else {
                current.blockedApps - packageName
            }
            repository.updateUserSettings(current.copy(blockedApps = newSet))
        }
    }

    /**
     * The callback runs in viewModelScope after the JSON has been built. It is skipped if the
     * scope is cancelled first.
     */
    fun exportData(onExportReady: (String) -> Unit) {
        viewModelScope.launch {
            val json = repository.exportDataAsJson()
            onExportReady(json)
        }
    }

    /**
     * The repository's Boolean result is passed to onComplete unchanged.
     */
    fun importData(json: String, onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            val success = repository.importDataFromJson(json)
            onComplete(success)
        }
    }

    /**
     * onComplete runs only after resetDatabase returns.
     */
    fun resetData(onComplete: () -> Unit) {
        viewModelScope.launch {
            repository.resetDatabase()
            onComplete()
        }
    }

    /**
     * onComplete runs only after seeding returns.
     */
    fun seedDemoData(onComplete: () -> Unit) {
        viewModelScope.launch {
            repository.seedDemoData()
            onComplete()
        }
    }
}
