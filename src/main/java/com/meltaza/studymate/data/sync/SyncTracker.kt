package com.meltaza.studymate.data.sync

import com.meltaza.studymate.data.local.StudyMateDatabase
import com.meltaza.studymate.data.local.entity.SyncMetaEntity

/**
 * Single point of truth for sync bookkeeping.
 *
 * Cascades are walked explicitly here: each dependent row is tombstoned
 * before its parent.
 */
class SyncTracker(private val database: StudyMateDatabase) {

    private val meta = database.syncMetaDao()

    suspend fun touch(
        entityType: String,
        localId: Long,
        at: Long = System.currentTimeMillis()
    ) {
        // Non-positive ids are never tracked.
        if (localId <= 0) return
        val existing = meta.find(entityType, localId)
        // Reusing the stored syncId keeps one identity across edits; a new id is minted only the
        // first time a row is tracked.
        val syncId = existing?.syncId ?: SyncMetaEntity.newSyncId()
        // Writing deleted = false means touching a tombstoned row brings it back.
        meta.upsert(
            SyncMetaEntity(
                entityType = entityType,
                localId = localId,
                syncId = syncId,
                updatedAt = at,
                isDirty = true,
                isDeleted = false
            )
        )
    }

    suspend fun touchAll(entityType: String, localIds: List<Long>, at: Long = System.currentTimeMillis()) {
        // Every id in the batch gets the same timestamp.
        for (id in localIds) touch(entityType, id, at)
    }

    /** Marks a row as deleted with updatedAt = at. No-op if never tracked. */
    suspend fun tombstone(
        entityType: String,
        localId: Long,
        at: Long = System.currentTimeMillis()
    ) {
        if (localId <= 0) return
        // A row that was never touched gets no tombstone.
        val existing = meta.find(entityType, localId) ?: return
        meta.upsert(
            existing.copy(updatedAt = at, isDirty = true, isDeleted = true)
        )
    }

    /**
     * Tombstones a subject plus its chapters, sessions, exams, revisions and
     * flashcards. Call BEFORE the delete so the ids are still queryable.
     */
    suspend fun tombstoneSubjectTree(subjectId: Long, at: Long = System.currentTimeMillis()) {
        for (id in database.chapterDao().getChapterIdsForSubject(subjectId)) tombstone("chapter", id, at)
        for (id in database.studySessionDao().getSessionIdsForSubject(subjectId)) tombstone("session", id, at)
        for (id in database.examDao().getExamIdsForSubject(subjectId)) tombstone("exam", id, at)
        for (id in database.revisionScheduleDao().getRevisionIdsForSubject(subjectId)) tombstone("revision", id, at)
        for (id in database.flashcardDao().getCardIdsForSubject(subjectId)) tombstone("flashcard", id, at)
        // Dependents go first and every row shares one timestamp, so the whole tree is deleted at
        // the same instant.
        tombstone("subject", subjectId, at)
    }

    /**
     * Tombstones a chapter plus its revision schedules. Call BEFORE
     * the delete so ids are still queryable.
     */
    suspend fun tombstoneChapterTree(chapterId: Long, at: Long = System.currentTimeMillis()) {
        for (id in database.revisionScheduleDao().getRevisionIdsForChapter(chapterId)) tombstone("revision", id, at)
        tombstone("chapter", chapterId, at)
    }

    /** Tombstones every subject tree. */
    suspend fun tombstoneEverything(at: Long = System.currentTimeMillis()) {
        // Only subject trees are tombstoned; the settings record is left as is.
        for (subject in database.subjectDao().getAllSubjectsSync()) {
            tombstoneSubjectTree(subject.id, at)
        }
    }

    /** Settings changes always bump the singleton settings record. */
    suspend fun touchSettings(at: Long = System.currentTimeMillis()) {
        // Settings always use local id 1.
        touch("settings", SyncEngine.SETTINGS_LOCAL_ID, at)
    }
}
