/*
 * Room DAO for revision_schedules. Live reads are ordered by scheduledDateMillis, earliest first,
 * and can be filtered to pending rows or to one chapter. Writes cover single inserts and updates,
 * a completion toggle, a bulk replace-on-conflict insert and deletes.
 */
package com.meltaza.studymate.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.meltaza.studymate.data.local.entity.RevisionScheduleEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface RevisionScheduleDao {

    @Query("SELECT * FROM revision_schedules ORDER BY scheduledDateMillis ASC")
    fun getAllRevisions(): Flow<List<RevisionScheduleEntity>>

    /**
     * Room stores Boolean as 0 or 1, so isCompleted = 0 selects rows not yet completed.
     */
    @Query("SELECT * FROM revision_schedules WHERE isCompleted = 0 ORDER BY scheduledDateMillis ASC")
    fun getPendingRevisions(): Flow<List<RevisionScheduleEntity>>

    @Query("SELECT * FROM revision_schedules WHERE chapterId = :chapterId ORDER BY scheduledDateMillis ASC")
    fun getRevisionsForChapter(chapterId: Long): Flow<List<RevisionScheduleEntity>>

    @Insert
    suspend fun insertRevision(revision: RevisionScheduleEntity): Long

    @Update
    suspend fun updateRevision(revision: RevisionScheduleEntity)

    /**
     * Touches only the two completion columns. Passing isCompleted false with a null completedAt
     * clears a completion, and an unknown id changes nothing.
     */
    @Query("UPDATE revision_schedules SET isCompleted = :isCompleted, completedAtMillis = :completedAt WHERE id = :id")
    suspend fun updateCompletion(id: Long, isCompleted: Boolean, completedAt: Long?)

    /**
     * REPLACE overwrites rows with matching ids, whereas insertRevision aborts on a duplicate.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(revisions: List<RevisionScheduleEntity>)

    @Query("DELETE FROM revision_schedules")
    suspend fun deleteAllRevisions()

    @Query("SELECT id FROM revision_schedules WHERE subjectId = :subjectId")
    suspend fun getRevisionIdsForSubject(subjectId: Long): List<Long>

    @Query("SELECT id FROM revision_schedules WHERE chapterId = :chapterId")
    suspend fun getRevisionIdsForChapter(chapterId: Long): List<Long>

    @Query("SELECT * FROM revision_schedules WHERE id = :revisionId")
    suspend fun getRevisionByIdSync(revisionId: Long): RevisionScheduleEntity?

    @Query("DELETE FROM revision_schedules WHERE id = :id")
    suspend fun deleteRevision(id: Long)
}
