/*
 * Room DAO for a time-stamped log of package names: inserts, two live aggregate queries over a
 * time window, and deletes for pruning or clearing.
 */
package com.meltaza.studymate.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.meltaza.studymate.data.local.entity.DistractionEventEntity

import kotlinx.coroutines.flow.Flow

/** Log of distraction attempts. */
@Dao
interface DistractionDao {

    @Insert
    suspend fun insert(event: DistractionEventEntity)

    /** Breaches recorded in [fromMillis, toMillis]. */
    @Query("SELECT COUNT(*) FROM distraction_events WHERE atMillis BETWEEN :fromMillis AND :toMillis")
    fun countBetween(fromMillis: Long, toMillis: Long): Flow<Int>

    /** Most-breached package since [fromMillis] (null if none). */
    @Query(
        """
        SELECT packageName FROM distraction_events
        WHERE atMillis >= :fromMillis
        GROUP BY packageName
        ORDER BY COUNT(*) DESC
        LIMIT 1
        """
    )
    /**
     * Ties in the count are not ordered by the query, so any of the tied packages may be returned.
     */
    fun worstOffenderSince(fromMillis: Long): Flow<String?>

    /**
     * Deletes only events strictly earlier than beforeMillis; an event at exactly beforeMillis is
     * kept.
     */
    @Query("DELETE FROM distraction_events WHERE atMillis < :beforeMillis")
    suspend fun pruneBefore(beforeMillis: Long)

    @Query("DELETE FROM distraction_events")
    suspend fun deleteAll()
}
