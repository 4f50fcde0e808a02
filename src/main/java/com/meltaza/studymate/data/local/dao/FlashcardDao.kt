/*
 * Room DAO for flashcards, the table built by the 7→8 and 8→9 migrations. Most reads are live
 * lists sorted by dueAtMillis, so the most overdue card comes first. The due queries and countDue
 * take the current time as a parameter.
 */
package com.meltaza.studymate.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.meltaza.studymate.data.local.entity.FlashcardEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface FlashcardDao {

    @Query("SELECT * FROM flashcards ORDER BY createdAt ASC")
    fun getAllCards(): Flow<List<FlashcardEntity>>

    @Query("SELECT * FROM flashcards WHERE id = :cardId")
    suspend fun getCardByIdSync(cardId: Long): FlashcardEntity?

    @Query("SELECT * FROM flashcards WHERE subjectId = :subjectId ORDER BY dueAtMillis ASC")
    fun getCardsForSubject(subjectId: Long): Flow<List<FlashcardEntity>>

    /**
     * Cards with a NULL chapterId never match '=', so they are absent from chapter lists.
     */
    @Query("SELECT * FROM flashcards WHERE chapterId = :chapterId ORDER BY dueAtMillis ASC")
    fun getCardsForChapter(chapterId: Long): Flow<List<FlashcardEntity>>

    /**
     * nowMillis is bound once per call, so the Flow re-emits only when flashcards changes. A card
     * whose due time passes later appears only after a table change or a new call with a fresh
     * time. A card due exactly at nowMillis is included.
     */
    @Query("SELECT * FROM flashcards WHERE dueAtMillis <= :nowMillis ORDER BY dueAtMillis ASC")
    fun getDueCards(nowMillis: Long): Flow<List<FlashcardEntity>>

    @Query("SELECT * FROM flashcards WHERE subjectId = :subjectId AND dueAtMillis <= :nowMillis ORDER BY dueAtMillis ASC")
    fun getDueCardsForSubject(subjectId: Long, nowMillis: Long): Flow<List<FlashcardEntity>>

    @Query("SELECT * FROM flashcards WHERE chapterId = :chapterId AND dueAtMillis <= :nowMillis ORDER BY dueAtMillis ASC")
    fun getDueCardsForChapter(chapterId: Long, nowMillis: Long): Flow<List<FlashcardEntity>>

    @Query("SELECT COUNT(*) FROM flashcards WHERE dueAtMillis <= :nowMillis")
    fun countDue(nowMillis: Long): Flow<Int>

    @Insert
    suspend fun insertCard(card: FlashcardEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCards(cards: List<FlashcardEntity>): List<Long>

    @Update
    suspend fun updateCard(card: FlashcardEntity)

    @Query("DELETE FROM flashcards WHERE id = :cardId")
    suspend fun deleteCard(cardId: Long)

    @Query("DELETE FROM flashcards")
    suspend fun deleteAllCards()

    @Query("SELECT id FROM flashcards WHERE subjectId = :subjectId")
    suspend fun getCardIdsForSubject(subjectId: Long): List<Long>
}
