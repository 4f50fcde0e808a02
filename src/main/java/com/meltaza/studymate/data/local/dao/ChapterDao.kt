/*
 * Room DAO over the chapters table. Reads come either as a Flow that re-emits when chapters
 * changes or as one-shot suspend calls. Inserts replace on id conflict, and the Int results count
 * affected rows, so 0 means no matching chapter.
 */
package com.meltaza.studymate.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.meltaza.studymate.data.local.entity.ChapterEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface ChapterDao {

    @Query("SELECT * FROM chapters WHERE subjectId = :subjectId ORDER BY id ASC")
    fun getChaptersForSubject(subjectId: Long): Flow<List<ChapterEntity>>

    @Query("SELECT * FROM chapters WHERE id = :chapterId")
    suspend fun getChapterById(chapterId: Long): ChapterEntity?

    @Query("SELECT * FROM chapters WHERE subjectId = :subjectId ORDER BY id ASC")
    suspend fun getChaptersForSubjectSync(subjectId: Long): List<ChapterEntity>

    /**
     * REPLACE overwrites a chapter with the same id rather than failing; the returned Long is the
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChapter(chapter: ChapterEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChapters(chapters: List<ChapterEntity>): List<Long>

    @Update
    suspend fun updateChapter(chapter: ChapterEntity)

    /**
     * Changes only these two columns and leaves the rest of the row as is; returns 0 when
     * chapterId matches nothing.
     */
    @Query("UPDATE chapters SET currentPage = :currentPage, isCompleted = :isCompleted WHERE id = :chapterId")
    suspend fun updateChapterProgress(chapterId: Long, currentPage: Int, isCompleted: Boolean): Int

    @Query("DELETE FROM chapters WHERE id = :chapterId")
    suspend fun deleteChapter(chapterId: Long): Int

    @Query("DELETE FROM chapters WHERE subjectId = :subjectId")
    suspend fun deleteChaptersForSubject(subjectId: Long): Int

    @Query("DELETE FROM chapters")
    suspend fun deleteAllChapters(): Int

    @Query("SELECT id FROM chapters WHERE subjectId = :subjectId")
    suspend fun getChapterIdsForSubject(subjectId: Long): List<Long>
}
