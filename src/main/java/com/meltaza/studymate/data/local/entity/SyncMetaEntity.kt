package com.meltaza.studymate.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import java.util.UUID

/**
 * Maps every syncable local row (entityType + Room primary key) to a stable global [syncId].
 */
@Entity(
    tableName = "sync_meta",
    primaryKeys = ["entityType", "localId"],
    indices = [Index(value = ["syncId"]), Index(value = ["isDirty"])]
)
/**
 * The composite key allows one sync row per local row. New rows start dirty and not deleted.
 */
data class SyncMetaEntity(
    val entityType: String,
    val localId: Long,
    val syncId: String = newSyncId(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isDirty: Boolean = true,
    val isDeleted: Boolean = false
) {
    companion object {
        /**
         * A random UUID string, created independently of localId.
         */
        fun newSyncId(): String = UUID.randomUUID().toString()
    }
}
