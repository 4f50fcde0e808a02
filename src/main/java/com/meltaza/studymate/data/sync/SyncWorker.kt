/*
 * Runs background sync through WorkManager, either as a one-time request chained under one unique
 * name or as a unique periodic job every six hours. Both requests wait for a network connection
 * and run the same worker. The worker gets SyncManager from Koin, calls performSync, and turns its
 * outcome into a WorkManager result.
 */
package com.meltaza.studymate.data.sync

import android.content.Context

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.util.concurrent.TimeUnit

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * WorkManager worker that runs [SyncManager.performSync] and maps its outcome
 * to a work result.
 */
class SyncWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params), KoinComponent {

    /**
     * Resolved lazily by Koin on first use, so SyncManager must be registered before any work
     * runs.
     */
    private val syncManager: SyncManager by inject()

    /**
     * The when has no else branch, so any new Outcome value needs its own branch here.
     */
    override suspend fun doWork(): Result =
        when (syncManager.performSync()) {
            // For one-time work this uses the exponential backoff set below: 30 s, then 60 s, then
            // 120 s, and so on.
            SyncManager.Outcome.RETRY -> Result.retry()
            // Signed-out counts as success, so WorkManager stops retrying when there is no user to
            // sync.
            SyncManager.Outcome.SUCCESS, SyncManager.Outcome.SIGNED_OUT -> Result.success()
        }

    companion object {
        /**
         * Used only for the periodic job. One-time work uses its own name, so neither kind
         * replaces the other.
         */
        private const val UNIQUE_NAME = "studymate_periodic_sync"

        /** Enqueues a one-time, network-constrained sync request.
         *  [ExistingWorkPolicy.APPEND_OR_REPLACE] chains it after any existing
         *  pending sync work. */
        fun enqueuePending(context: Context) {
            val request = OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30L,
                    TimeUnit.SECONDS,
                )
                .build()

            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    "studymate_pending_sync",
                    ExistingWorkPolicy.APPEND_OR_REPLACE,
                    request,
                )
        }

        /**
         * Schedules a network-constrained periodic sync job every 6 hours.
         * [ExistingPeriodicWorkPolicy.KEEP] leaves an already scheduled job in place,
         * so repeated calls won't enqueue duplicates.
         */
        fun schedulePeriodic(context: Context) {
            val request = PeriodicWorkRequest.Builder(
                SyncWorker::class.java,
                6L,
                TimeUnit.HOURS,
            )
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()

            // Because of KEEP, a changed interval or constraint here has no effect on a job that
            // is already scheduled.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(UNIQUE_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
