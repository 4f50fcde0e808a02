package com.meltaza.studymate.domain.model

// Represents the current phase of cloud synchronization.
enum class SyncStage {
    /**
     * OFFLINE is the stage a new SyncState starts in.
     */
    OFFLINE,
    UNAVAILABLE,
    IDLE,
    SYNCING,
    ERROR
}
