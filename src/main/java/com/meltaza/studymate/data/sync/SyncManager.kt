/*
 * Keeps local study data in step with the cloud for the signed-in account and publishes progress
 * as a SyncState flow. start wires three triggers into syncNow: the network regaining validation,
 * auth becoming signed in, and signals from the pending-change count; it also schedules periodic
 * work. syncNow enqueues background work and then calls performSync. performSync holds a mutex, so
 * overlapping triggers get RETRY instead of a second run, and it checks auth, connectivity and
 * account ownership before running the engine. The stage and message flows are state shared by
 * performSync, the auth trigger and onSignedOut, and syncState combines them.
 */
package com.meltaza.studymate.data.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.meltaza.studymate.data.local.StudyMateDatabase
import com.meltaza.studymate.domain.model.AuthStatus
import com.meltaza.studymate.domain.model.SyncStage
import com.meltaza.studymate.domain.model.SyncState
import com.meltaza.studymate.domain.repository.AuthRepository
import com.meltaza.studymate.presentation.widget.AllSubjectsWidgetProvider
import com.meltaza.studymate.presentation.widget.FlashcardWidgetProvider
import com.meltaza.studymate.presentation.widget.SubjectWidgetProvider
import com.meltaza.studymate.presentation.widget.TodayProgressWidgetProvider
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex

class SyncManager(
    private val context: Context,
    private val authRepository: AuthRepository,
    private val database: StudyMateDatabase,
    private val engine: SyncEngine,
    private val prefs: SyncPrefs,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    /** Single-flight guard: only one sync runs at a time across all triggers. */
    private val runLock = Mutex()
    /**
     * Flipped once by start, so repeated calls register callbacks and collectors only once.
     */
    private val started = AtomicBoolean(false)
    private val stage = MutableStateFlow(SyncStage.OFFLINE)
    private val message = MutableStateFlow("")

    /**
     * Rebuilt whenever stage, message or the pending count emits. lastSyncedAtMillis is read from
     * prefs only at those moments, so a prefs change alone yields no new value. Eager sharing
     * keeps the flow hot from construction, starting from a default SyncState.
     */
    val syncState: StateFlow<SyncState> = combine(
        stage,
        message,
        database.syncMetaDao().pendingCount(),
    ) { state, msg, pending ->
        SyncState(
            stage = state,
            lastSyncedAtMillis = prefs.lastSyncedAtMillis,
            pendingChanges = pending,
            message = msg,
        )
    }.stateIn(scope, SharingStarted.Eagerly, SyncState())

    /** Wires auth, connectivity and local-change triggers. Safe to call twice. */
    fun start() {
        // compareAndSet lets only the first caller through, even when two threads race.
        if (!started.compareAndSet(false, true)) return
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        cm?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            // Tracked per callback so only a transition into validated triggers a sync: false then
            // true calls requestSync, true then true does not. onLost resets it, so the next
            // validation counts again.
            private var lastValidated = false

            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                val validated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                if (validated && !lastValidated) requestSync()   // came back online
                lastValidated = validated
            }

            override fun onLost(network: Network) { lastValidated = false }
        })
        // distinctUntilChanged drops a status equal to the previous one, so a repeated SignedIn
        // does not resync. Loading leaves the indicator as it is.
        authRepository.authStatus
            .distinctUntilChanged()
            .onEach { status ->
                when (status) {
                    is AuthStatus.SignedIn -> syncNow()
                    AuthStatus.SignedOut -> {
                        stage.value = SyncStage.OFFLINE
                        message.value = ""
                    }
                    AuthStatus.Loading -> Unit
                }
            }
            .launchIn(scope)
        // Each signal that pendingSyncSignals derives from the pending count, using the 2500 ms
        // constant, starts another sync.
        database.syncMetaDao().pendingCount()
            .pendingSyncSignals(AUTO_SYNC_DEBOUNCE_MS)
            .onEach { syncNow() }
            .launchIn(scope)
        SyncWorker.schedulePeriodic(context)
    }

    /** Fire-and-forget. */
    fun requestSync() {
        // Returns at once. A launched sync that finds the lock held ends with RETRY and changes
        // nothing.
        scope.launch { syncNow() }
    }

    /** Enqueue the background drain, then push now. */
    suspend fun syncNow() {
        SyncWorker.enqueuePending(context)
        performSync()
    }

    /**
     * SIGNED_OUT when auth settles on anything but SignedIn. RETRY when the lock is busy, the
     * device is offline, the sync fails, or rows remain pending. SUCCESS only when the engine
     * succeeds and the pending count is zero.
     */
    internal suspend fun performSync(): Outcome {
        // tryLock does not wait. A failed attempt returns before the try block, so finally never
        // unlocks a mutex this call does not hold.
        if (!runLock.tryLock()) return Outcome.RETRY
        return try {
            // Suspends until auth leaves Loading. A non-SignedIn result exits through the return
            // inside run, which still passes through finally and releases the lock.
            val signedIn = authRepository.authStatus
                .first { it != AuthStatus.Loading } as? AuthStatus.SignedIn
                ?: run {
                    stage.value = SyncStage.OFFLINE
                    message.value = ""
                    return Outcome.SIGNED_OUT
                }

            // Being offline is shown as IDLE with a waiting message rather than ERROR.
            if (!isOnline()) {
                stage.value = SyncStage.IDLE
                message.value = "Waiting for a connection"
                return Outcome.RETRY
            }

            // Scope the local cache to the signed-in account: if a different user
            // now owns it, wipe the cached cloud mappings.
            ensureMappingForAccount(signedIn.user.id)

            stage.value = SyncStage.SYNCING
            message.value = ""
            // The engine reports through a Result. On success, the pending count is read once
            // more: for example, 3 rows edited mid-sync gives RETRY, while 0 gives SUCCESS. On
            // failure, a null error message falls back to the default text.
            engine.sync(signedIn.user.id).fold(
                onSuccess = {
                    stage.value = SyncStage.IDLE
                    message.value = ""
                    refreshWidgets()
                    // Anything still pending (edited mid-sync or just-failed
                    // rows) gets another pass; an empty queue ends the loop.
                    val stillPending = database.syncMetaDao().pendingCount().first() > 0
                    if (stillPending) Outcome.RETRY else Outcome.SUCCESS
                },
                onFailure = { error ->
                    if (error is CancellationException) throw error
                    // Every other failure is retried.
                    stage.value = SyncStage.ERROR
                    message.value = error.message
                        ?: "Sync failed. It'll retry automatically."
                    Outcome.RETRY
                },
            )
        } catch (cancelled: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being reported as a sync
            // error.
            throw cancelled
        } catch (error: Exception) {
            stage.value = SyncStage.ERROR
            message.value = error.message
                ?: "Sync failed. It'll retry automatically."
            Outcome.RETRY
        } finally {
            // Runs on every exit taken after the lock was acquired, including the early returns
            // for signed-out and offline.
            runLock.unlock()
        }
    }

    /** Ask every widget to redraw from the freshly-synced local database. */
    private fun refreshWidgets() {
        TodayProgressWidgetProvider.requestUpdate(context)
        AllSubjectsWidgetProvider.requestUpdate(context)
        SubjectWidgetProvider.requestUpdate(context)
        FlashcardWidgetProvider.requestUpdate(context)
    }

    /** Surfaces the signed-out state in the sync indicator; local data is left untouched. */
    suspend fun onSignedOut() {
        stage.value = SyncStage.OFFLINE
        message.value = ""
    }

    /**
     * Compares the uid stored in prefs with the current one. Switching from "a" to "b" clears all
     * sync metadata and then stores "b". The same uid changes nothing.
     */
    private suspend fun ensureMappingForAccount(uid: String) {
        val lastUid = prefs.lastSignedInUid
        if (lastUid != null && lastUid != uid) {
            // A different account now owns this device's data: drop cloud
            // mappings.
            database.syncMetaDao().clearAll()
        }
        // Written only when it differs, so a first sign-in (null stored) records the uid without
        // clearing anything.
        if (lastUid != uid) prefs.lastSignedInUid = uid
    }

    /**
     * Needs both INTERNET and VALIDATED on the active network. A missing manager, network or
     * capabilities object counts as offline.
     */
    private fun isOnline(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Tells the caller of performSync whether to stop, retry later, or treat the account as signed
     * out.
     */
    enum class Outcome { SUCCESS, RETRY, SIGNED_OUT }

    companion object {
        /** Collapse a burst of consecutive local edits into one sync pass. */
        private const val AUTO_SYNC_DEBOUNCE_MS = 2500L
    }
}
