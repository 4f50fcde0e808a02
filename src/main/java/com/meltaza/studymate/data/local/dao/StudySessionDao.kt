/*
 * Room DAO for study_sessions. Raw rows come from plain selects. The populated queries join each
 * session to its subject and optional chapter and return PopulatedSession rows newest first, for
 * all sessions, one subject or one day. Writes are single inserts and updates plus a bulk
 * replace-on-conflict insert; deletes return affected row counts.
 */
package com.meltaza.studymate.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.meltaza.studymate.data.local.entity.StudySessionEntity
import com.meltaza.studymate.data.local.model.PopulatedSession

import kotlinx.coroutines.flow.Flow

@Dao
interface StudySessionDao {

    /**
     * No ORDER BY, so row order is whatever SQLite returns.
     */
    @Query("SELECT * FROM study_sessions")
    fun getAllSessionsRaw(): Flow<List<StudySessionEntity>>

    @Insert
    suspend fun insertSession(session: StudySessionEntity): Long

    @Update
    suspend fun updateSession(session: StudySessionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSessions(sessions: List<StudySessionEntity>): List<Long>

    @Query("SELECT * FROM study_sessions")
    suspend fun getAllSessionsRawSync(): List<StudySessionEntity>

    @Query("DELETE FROM study_sessions")
    suspend fun deleteAllSessions(): Int

    @Query("SELECT id FROM study_sessions WHERE subjectId = :subjectId")
    suspend fun getSessionIdsForSubject(subjectId: Long): List<Long>

    @Query("SELECT * FROM study_sessions WHERE id = :sessionId")
    suspend fun getSessionByIdSync(sessionId: Long): StudySessionEntity?

    @Query(
        """
        SELECT s.id, s.type, s.durationMillis, s.isCompleted, s.note, s.subjectId, s.createdAt,
               sub.name AS subjectName, sub.colorHex AS subjectColorHex,
               c.title AS chapterTitle
        FROM study_sessions s
        INNER JOIN subjects sub ON s.subjectId = sub.id
        LEFT JOIN chapters c ON s.chapterId = c.id
        ORDER BY s.createdAt DESC
        """
    )
    /**
     * The INNER JOIN drops any session whose subjectId has no subjects row. The LEFT JOIN keeps
     * sessions without a chapter and gives them a null chapterTitle. The aliased columns are the
     * names Room maps onto PopulatedSession, and the Flow re-emits when any of the three tables
     * changes.
     */
    fun getAllPopulatedSessions(): Flow<List<PopulatedSession>>

    @Query(
        """
        SELECT s.id, s.type, s.durationMillis, s.isCompleted, s.note, s.subjectId, s.createdAt,
               sub.name AS subjectName, sub.colorHex AS subjectColorHex,
               c.title AS chapterTitle
        FROM study_sessions s
        INNER JOIN subjects sub ON s.subjectId = sub.id
        LEFT JOIN chapters c ON s.chapterId = c.id
        WHERE s.subjectId = :subjectId
        ORDER BY s.createdAt DESC
        """
    )
    fun getPopulatedSessionsForSubject(subjectId: Long): Flow<List<PopulatedSession>>

    @Query(
        """
        SELECT s.id, s.type, s.durationMillis, s.isCompleted, s.note, s.subjectId, s.createdAt,
               sub.name AS subjectName, sub.colorHex AS subjectColorHex,
               c.title AS chapterTitle
        FROM study_sessions s
        INNER JOIN subjects sub ON s.subjectId = sub.id
        LEFT JOIN chapters c ON s.chapterId = c.id
        WHERE s.createdAt >= :startOfDayMillis AND s.createdAt < :endOfDayMillis
        ORDER BY s.createdAt DESC
        """
    )
    /**
     * The range is half-open: a session with createdAt equal to startOfDayMillis is included and
     * one at endOfDayMillis is not. With start 0 and end 86,400,000, back-to-back days never count
     * the same session twice.
     */
    fun getSessionsForDay(startOfDayMillis: Long, endOfDayMillis: Long): Flow<List<PopulatedSession>>

    @Query("DELETE FROM study_sessions WHERE id = :sessionId")
    suspend fun deleteSession(sessionId: Long): Int
}
