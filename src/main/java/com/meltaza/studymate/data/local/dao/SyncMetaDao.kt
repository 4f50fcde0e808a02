package com.meltaza.studymate.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltaza.studymate.data.local.entity.SyncMetaEntity
import kotlinx.coroutines.flow.Flow

/**
 * Sync bookkeeping rows, looked up either by entityType with localId or by syncId, each carrying
 * isDirty and isDeleted flags.
 */
@Dao
interface SyncMetaDao {
    /**
     * With REPLACE, a conflicting row is removed and the new one inserted whole, so callers must
     * pass every field, flags included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(meta: SyncMetaEntity)

    /**
     * Same replace rule for each element; an empty list writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(meta: List<SyncMetaEntity>)

    @Query("SELECT * FROM sync_meta WHERE entityType = :type AND localId = :localId LIMIT 1")
    suspend fun find(type: String, localId: Long): SyncMetaEntity?

    // Retrouve la carte portant ce syncId, tous types confondus (y compris supprimée).
    @Query("SELECT * FROM sync_meta WHERE syncId = :syncId LIMIT 1")
    suspend fun findBySyncId(syncId: String): SyncMetaEntity?

    // localId d'un item vivant de ce type portant ce syncId (les tombstones sont exclus).
    @Query("SELECT localId FROM sync_meta WHERE entityType = :type AND syncId = :syncId AND isDeleted = 0 LIMIT 1")
    suspend fun localIdFor(type: String, syncId: String): Long?

    @Query("SELECT syncId FROM sync_meta WHERE entityType = :type AND localId = :localId LIMIT 1")
    suspend fun syncIdFor(type: String, localId: Long): String?

    @Query("SELECT * FROM sync_meta WHERE entityType = :type AND isDirty = 1")
    suspend fun dirtyOf(type: String): List<SyncMetaEntity>

    // Compte toutes les modifications locales non encore synchronisées, tous types confondus.
    @Query("SELECT COUNT(*) FROM sync_meta WHERE isDirty = 1")
    fun pendingCount(): Flow<Int>

    /**
     * Unlike markUploadedVersionClean, this clears the flag whatever updatedAt holds, so an edit
     * made after the upload was read would also count as synced.
     */
    @Query("UPDATE sync_meta SET isDirty = 0 WHERE entityType = :type AND localId = :localId")
    suspend fun markClean(type: String, localId: Long)

    // Ne nettoie l'état sale que si updatedAt n'a pas changé depuis la version envoyée.
    @Query(
        "UPDATE sync_meta SET isDirty = 0 " +
            "WHERE entityType = :type AND localId = :localId AND updatedAt = :uploadedAt AND isDeleted = 0",
    )
    /**
     * Example: version 1000 is uploaded, then an edit sets updatedAt to 1005; the call with 1000
     * matches nothing and the row stays dirty for the next pass.
     */
    suspend fun markUploadedVersionClean(type: String, localId: Long, uploadedAt: Long)

    // Même protection pour les tombstones.
    @Query(
        "DELETE FROM sync_meta " +
            "WHERE entityType = :type AND localId = :localId AND updatedAt = :uploadedAt AND isDeleted = 1",
    )
    /**
     * A row revived to isDeleted = 0 is never removed here.
     */
    suspend fun deleteUploadedTombstone(type: String, localId: Long, uploadedAt: Long)

    /**
     * Only the deleted marker goes; a live row with the same type and localId stays.
     */
    @Query("DELETE FROM sync_meta WHERE entityType = :type AND localId = :localId AND isDeleted = 1")
    suspend fun deleteTombstone(type: String, localId: Long)

    // Supprime la carte de synchro d'un item, tombstone ou non.
    @Query("DELETE FROM sync_meta WHERE entityType = :type AND localId = :localId")
    suspend fun forget(type: String, localId: Long)

    // Purge totale du journal de synchronisation.
    @Query("DELETE FROM sync_meta")
    suspend fun clearAll()
}
