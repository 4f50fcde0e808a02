package com.meltaza.studymate.domain.model

// A lightweight, UI-friendly snapshot of the sync engine.
data class SyncState(
    val stage: SyncStage = SyncStage.OFFLINE,
    val lastSyncedAtMillis: Long = 0L,
    val pendingChanges: Int = 0,
    val message: String = ""
)
