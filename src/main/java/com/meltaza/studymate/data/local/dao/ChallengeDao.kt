/*
 * Room DAO for the challenges table: one live list ordered newest id first, single inserts and
 * updates, a bulk replace-on-conflict insert, and deletes by id or of all rows.
 */
package com.meltaza.studymate.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.meltaza.studymate.data.local.entity.ChallengeEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface ChallengeDao {

    @Query("SELECT * FROM challenges ORDER BY id DESC")
    fun getAllChallenges(): Flow<List<ChallengeEntity>>

    @Insert
    suspend fun insertChallenge(challenge: ChallengeEntity): Long

    @Update
    suspend fun updateChallenge(challenge: ChallengeEntity)

    /**
     * REPLACE overwrites any row with the same id, unlike insertChallenge, which aborts on a
     * duplicate id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(challenges: List<ChallengeEntity>)

    @Query("DELETE FROM challenges")
    suspend fun deleteAllChallenges()

    @Query("DELETE FROM challenges WHERE id = :id")
    suspend fun deleteChallenge(id: Long)
}
