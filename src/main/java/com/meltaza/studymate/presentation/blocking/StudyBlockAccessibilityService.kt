/*
 * Watches foreground window changes and, while a study session is active and blocking is enabled,
 * opens a blocking screen over any app on the user's blocked list and records the distraction.
 * Settings come from a repository flow collected once the service connects, and the latest values
 * are kept in volatile fields that the event callback reads. All coroutine work runs in a scope
 * owned by the service, which is cancelled in onDestroy.
 */
package com.meltaza.studymate.presentation.blocking

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import com.meltaza.studymate.domain.repository.StudyRepository
import com.meltaza.studymate.presentation.focus.service.StudySessionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StudyBlockAccessibilityService : AccessibilityService(), KoinComponent {

    private val repository: StudyRepository by inject()
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Volatile
    private var blockingEnabled = false

    @Volatile
    private var blockedPackages: Set<String> = emptySet()

    private var settingsJob: Job? = null

    override fun onServiceConnected() {
        super.onServiceConnected()
        // Cancelling any earlier collector keeps a repeated connection from leaving two collectors
        // writing the same fields.
        settingsJob?.cancel()
        settingsJob = serviceScope.launch {
            repository.getUserSettings().collect { settings ->
                blockingEnabled = settings.isAppBlockingEnabled
                blockedPackages = settings.blockedApps
            }
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // A null event also fails this check and returns early.
        if (event?.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        if (!blockingEnabled || !StudySessionState.isActive.value) return

        val pkg = event.packageName?.toString() ?: return
        // This app's own windows, including the blocking screen it opens, are never blocked.
        if (pkg == packageName) return
        if (pkg !in blockedPackages) return

        // A package not found in DISTRACTING_APPS is shown by its raw package name.
        val appName = DISTRACTING_APPS.find { it.packageName == pkg }?.displayName ?: pkg
        startActivity(
            BlockedAppActivity.intentFor(
                this,
                appName,
                StudySessionState.currentSubjectLabel.value
            )
        )
        // Runs on the service scope so the event callback does not wait on the repository.
        serviceScope.launch { repository.recordDistraction(pkg) }
    }

    override fun onInterrupt() = Unit

    override fun onDestroy() {
        super.onDestroy()
        serviceScope.cancel()
    }
}
