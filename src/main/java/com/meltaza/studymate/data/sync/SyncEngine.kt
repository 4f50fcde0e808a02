package com.meltaza.studymate.data.sync

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.meltaza.studymate.data.local.StudyMateDatabase
import com.meltaza.studymate.data.local.entity.SyncEntityType
import com.meltaza.studymate.data.local.entity.SyncMetaEntity
import com.meltaza.studymate.data.local.entity.UserSettingsEntity
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Bidirectional sync between the Room database and Firestore.
 *
 * PUSH: walks the sync_meta outbox in dependency order and mirrors each row to
 *       Firestore. Tombstones become soft-delete documents.
 * PULL: reads Firestore changes newer than the persisted cursor and applies them
 *       with last-write-wins on epoch-millis, remapping remote syncIds to local
 *       ids through sync_meta. Pulled rows are stored clean.
 *
 * An update that arrives before its parent is deferred by leaving the cursor
 * untouched, so the next sync retries it.
 */
class SyncEngine(
    private val database: StudyMateDatabase,
    private val firestore: FirebaseFirestore,
    private val prefs: SyncPrefs,
) {
    private val meta get() = database.syncMetaDao()
    private val repair = DuplicateRepair(database)

    suspend fun sync(uid: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            push(uid)
            pull(uid)
            // Repair local duplicates; if anything changed, push again in
            // this same cycle.
            if (repair.run()) push(uid)
            // Set only when push, pull and repair all finish; any exception becomes a failed
            // Result and leaves it untouched.
            prefs.lastSyncedAtMillis = System.currentTimeMillis()
            Unit
        }
    }

    // --------------------------------------------------------------- push

    private suspend fun push(uid: String) {
        val userDoc = firestore.collection(FirestorePaths.USERS).document(uid)

        // Parents sync before children so references can be resolved remotely.
        for (type in SyncEntityType.ORDERED) {
            val dirty = meta.dirtyOf(type)
            if (dirty.isEmpty()) continue
            val collection = userDoc.collection(FirestorePaths.collectionFor(type))

            for (chunk in dirty.chunked(BATCH_SIZE)) {
                val batch = firestore.batch()
                val pushedInChunk = mutableListOf<SyncMetaEntity>()

                for (row in chunk) {
                    // A null doc means a parent has no syncId yet; the row stays dirty and is
                    // retried on the next push.
                    val doc = buildDoc(type, row) ?: continue
                    val payload = doc + (
                        "serverUpdatedAt" to FieldValue.serverTimestamp()
                        )
                    // The Firestore document id is the syncId, and set replaces the whole document
                    // with this payload.
                    batch.set(collection.document(row.syncId), payload)
                    pushedInChunk += row
                }

                // A chunk where every row was skipped commits nothing and marks nothing clean.
                if (pushedInChunk.isEmpty()) continue
                batch.commit().await()
                // Mark clean only after the batch is stored remotely.
                for (row in pushedInChunk) {
                    finishPush(type, row)
                }
            }
        }
    }

    private suspend fun buildDoc(type: String, row: SyncMetaEntity): Map<String, Any?>? {
        // Deleted outbox rows become tombstones whatever their type, without reading the entity
        // table.
        if (row.isDeleted) return tombstoneDoc(row.updatedAt)
        return when (type) {
            "subject" ->
                database.subjectDao().getSubjectByIdSync(row.localId)
                    ?.toDoc(row.updatedAt)
                    ?: tombstoneDoc(row.updatedAt)
            "chapter" -> {
                // A live outbox row whose entity is gone is pushed as a tombstone.
                val entity = database.chapterDao().getChapterById(row.localId)
                    ?: return tombstoneDoc(row.updatedAt)
                val parent = meta.syncIdFor("subject", entity.subjectId)
                    ?: return null // parent not pushed yet; retry next cycle
                entity.toDoc(row.updatedAt, parent)
            }
            "session" -> {
                val entity = database.studySessionDao().getSessionByIdSync(row.localId)
                    ?: return tombstoneDoc(row.updatedAt)
                val parent = meta.syncIdFor("subject", entity.subjectId)
                    ?: return null
                // The chapter reference is optional; an unmapped chapter is sent as null instead
                // of holding the row back.
                val chapter = entity.chapterId
                    ?.let { meta.syncIdFor("chapter", it) }
                entity.toDoc(row.updatedAt, parent, chapter)
            }
            "exam" -> {
                val entity = database.examDao().getExamByIdSync(row.localId)
                    ?: return tombstoneDoc(row.updatedAt)
                val parent = meta.syncIdFor("subject", entity.subjectId)
                    ?: return null
                entity.toDoc(row.updatedAt, parent)
            }
            "revision" -> {
                val entity = database.revisionScheduleDao().getRevisionByIdSync(row.localId)
                    ?: return tombstoneDoc(row.updatedAt)
                val parent = meta.syncIdFor("subject", entity.subjectId)
                    ?: return null
                // Unlike a session's, the chapter is required: the other devices defer a revision without it.
                val chapter = meta.syncIdFor("chapter", entity.chapterId)
                    ?: return null
                entity.toDoc(row.updatedAt, parent, chapter)
            }
            "flashcard" -> {
                val entity = database.flashcardDao().getCardByIdSync(row.localId)
                    ?: return tombstoneDoc(row.updatedAt)
                val parent = meta.syncIdFor("subject", entity.subjectId)
                    ?: return null
                val chapter = entity.chapterId
                    ?.let { meta.syncIdFor("chapter", it) }
                entity.toDoc(row.updatedAt, parent, chapter)
            }
            "settings" ->
                database.userSettingsDao().getUserSettingsSync()
                    ?.toDoc(row.updatedAt)
                    ?: tombstoneDoc(row.updatedAt)
            else -> tombstoneDoc(row.updatedAt)
        }
    }

    private suspend fun finishPush(type: String, pushed: SyncMetaEntity) {
        if (pushed.isDeleted) {
            // Tombstone is now remote; the outbox entry can be forgotten.
            meta.deleteUploadedTombstone(type, pushed.localId, pushed.updatedAt)
        } else {
            // The uploaded updatedAt is passed along so only that exact version is matched, not an
            // edit made while the batch was committing.
            meta.markUploadedVersionClean(type, pushed.localId, pushed.updatedAt)
        }
    }

    // --------------------------------------------------------------- pull

    private suspend fun pull(uid: String) {
        val userDoc = firestore.collection(FirestorePaths.USERS).document(uid)

        for (type in SyncEntityType.ORDERED) {
            val collection = userDoc.collection(FirestorePaths.collectionFor(type))
            val cursor = prefs.cursor(uid, type)
            val serverCursor = prefs.serverCursor(uid, type)

            // Rows newer than the client-clock cursor.
            val byUpdatedAt = collection
                .whereGreaterThan("updatedAt", cursor)
                .orderBy("updatedAt")
                .get()
                .await()

            // Rows whose server timestamp is newer than the server cursor,
            // minus an overlap window.
            val byServerTime = collection
                .whereGreaterThan(
                    "serverUpdatedAt",
                    Timestamp(Date((serverCursor - SERVER_CURSOR_OVERLAP_MS).coerceAtLeast(0L))),
                )
                .orderBy("serverUpdatedAt")
                .get()
                .await()

            // Both queries can return the same doc, so they are merged by id and applied once,
            // oldest updatedAt first; a doc without updatedAt sorts as 0 and comes first.
            val docs = (byUpdatedAt.documents + byServerTime.documents)
                .distinctBy { it.id }
                .sortedBy { it.getLong("updatedAt") ?: 0L }

            // Cursors start from the persisted values and only ever move forward, to the largest
            // stamp seen among applied docs.
            var newCursor = cursor
            var newServerCursor = serverCursor
            var deferred = false

            for (doc in docs) {
                val remote = doc.data ?: continue
                val remoteMillis = remote.long("updatedAt")
                when (applyRemote(type, doc.id, remote, remoteMillis)) {
                    Applied.OK, Applied.LOCAL_WINS -> {
                        // A LOCAL_WINS doc still moves the cursor forward: the local row stays
                        // dirty and its newer version is pushed on a later push.
                        if (remoteMillis > newCursor) newCursor = remoteMillis
                        // A doc without a server timestamp can still move the client cursor but
                        // not the server cursor.
                        doc.getTimestamp("serverUpdatedAt")?.toDate()?.let {
                            if (it.time > newServerCursor) newServerCursor = it.time
                        }
                    }
                    // One deferred doc holds back both cursors for the whole type, so docs already
                    // applied in this pass are fetched again on the next pull.
                    Applied.DEFERRED -> deferred = true // do not advance; retry next cycle
                }
            }

            // Only persist cursors when nothing was deferred, so unresolved
            // parents in this batch are re-fetched on the next pull.
            if (!deferred) {
                prefs.setCursor(uid, type, newCursor)
                prefs.setServerCursor(uid, type, newServerCursor)
            }
        }
    }

    /** Outcome of applying a single remote doc, including "unresolved parent". */
    private enum class Applied { OK, LOCAL_WINS, DEFERRED }

    private suspend fun applyRemote(
        type: String,
        syncId: String,
        remote: Map<String, Any?>,
        remoteMillis: Long,
    ): Applied {
        // The lookup is by syncId alone, not by type.
        val existing = meta.findBySyncId(syncId)

        if (remote.isTombstone()) {
            // A tombstone for a syncId never seen locally has nothing to delete.
            if (existing == null) return Applied.OK
            // If the local row is already deleted, only the mapping is dropped.
            if (!existing.isDeleted) deleteLocal(type, existing.localId)
            // Drop the mapping entirely: the remote doc is already deleted.
            meta.forget(type, existing.localId)
            return Applied.OK
        }

        // Last-write-wins guard: keep a dirty local row that is at least as new
        // as the remote one.
        if (existing != null && existing.isDirty && existing.updatedAt >= remoteMillis) {
            return Applied.LOCAL_WINS
        }

        // Parent-before-child: defer (do not advance the cursor) if a parent
        // referenced by syncId has not arrived yet. Next sync will retry.
        val applied = when (type) {
            "subject" -> applySubject(existing?.localId, remote)
            "chapter" -> applyChapter(existing?.localId, remote)
            "flashcard" -> applyFlashcard(existing?.localId, remote)
            "revision" -> applyRevision(existing?.localId, remote)
            "exam" -> applyExam(existing?.localId, remote)
            "session" -> applySession(existing?.localId, remote)
            "settings" -> applySettings(remote)
            else -> return Applied.LOCAL_WINS
        } ?: return Applied.DEFERRED

        // The mapping is stored with the remote updatedAt and marked clean, so push skips it and
        // the next last-write-wins check compares against this remote stamp.
        meta.upsert(
            SyncMetaEntity(
                type,
                applied,
                syncId,
                remoteMillis,
                false, // pulled data is not dirty
                false,
            ),
        )
        return Applied.OK
    }

    // ---- per-entity applicators: update existing by local id, else insert ----

    private suspend fun applySubject(existingId: Long?, remote: Map<String, Any?>): Long? {
        val dao = database.subjectDao()
        // A mapping whose local row has vanished falls through to an insert; the id the insert
        // returns becomes the new mapping in applyRemote.
        return if (existingId != null && dao.getSubjectByIdSync(existingId) != null) {
            dao.updateSubject(remote.toSubjectEntity(existingId)); existingId
        } else dao.insertSubject(remote.toSubjectEntity(0L))
    }

    private suspend fun applyChapter(existingId: Long?, remote: Map<String, Any?>): Long? {
        // A missing, blank or not-yet-mapped subjectSyncId returns null, which applyRemote turns
        // into DEFERRED.
        val subjectLocal = parentLocalId("subject", remote.strOrNull("subjectSyncId")) ?: return null
        val dao = database.chapterDao()
        return if (existingId != null && dao.getChapterById(existingId) != null) {
            dao.updateChapter(remote.toChapterEntity(existingId, subjectLocal)); existingId
        } else dao.insertChapter(remote.toChapterEntity(0L, subjectLocal))
    }

    private suspend fun applySession(existingId: Long?, remote: Map<String, Any?>): Long? {
        val subjectLocal = parentLocalId("subject", remote.strOrNull("subjectSyncId")) ?: return null
        // The chapter is optional here: an absent or unmapped chapterSyncId is stored as a null
        // chapter instead of deferring.
        val chapterLocal = parentLocalId("chapter", remote.strOrNull("chapterSyncId"))
        val dao = database.studySessionDao()
        return if (existingId != null && dao.getSessionByIdSync(existingId) != null) {
            dao.updateSession(remote.toSessionEntity(existingId, subjectLocal, chapterLocal)); existingId
        } else dao.insertSession(remote.toSessionEntity(0L, subjectLocal, chapterLocal))
    }

    private suspend fun applyExam(existingId: Long?, remote: Map<String, Any?>): Long? {
        val subjectLocal = parentLocalId("subject", remote.strOrNull("subjectSyncId")) ?: return null
        val dao = database.examDao()
        return if (existingId != null && dao.getExamByIdSync(existingId) != null) {
            dao.updateExam(remote.toExamEntity(existingId, subjectLocal)); existingId
        } else dao.insertExam(remote.toExamEntity(0L, subjectLocal))
    }

    private suspend fun applyRevision(existingId: Long?, remote: Map<String, Any?>): Long? {
        val subjectLocal = parentLocalId("subject", remote.strOrNull("subjectSyncId")) ?: return null
        // Unlike sessions and flashcards, a revision defers when its chapter cannot be resolved.
        val chapterLocal = parentLocalId("chapter", remote.strOrNull("chapterSyncId")) ?: return null
        val dao = database.revisionScheduleDao()
        return if (existingId != null && dao.getRevisionByIdSync(existingId) != null) {
            dao.updateRevision(remote.toRevisionEntity(existingId, subjectLocal, chapterLocal)); existingId
        } else dao.insertRevision(remote.toRevisionEntity(0L, subjectLocal, chapterLocal))
    }

    private suspend fun applyFlashcard(existingId: Long?, remote: Map<String, Any?>): Long? {
        val subjectLocal = parentLocalId("subject", remote.strOrNull("subjectSyncId")) ?: return null
        val chapterLocal = parentLocalId("chapter", remote.strOrNull("chapterSyncId"))
        val dao = database.flashcardDao()
        return if (existingId != null && dao.getCardByIdSync(existingId) != null) {
            dao.updateCard(remote.toFlashcardEntity(existingId, subjectLocal, chapterLocal)); existingId
        } else dao.insertCard(remote.toFlashcardEntity(0L, subjectLocal, chapterLocal))
    }

    /** Settings is a single-user row keyed by its fixed local id. */
    private suspend fun applySettings(remote: Map<String, Any?>): Long {
        val dao = database.userSettingsDao()
        // Remote fields are merged over the existing local row, or over the
        // defaults when there is none yet.
        val existing = dao.getUserSettingsSync() ?: UserSettingsEntity()
        dao.insertOrUpdateSettings(remote.toSettingsEntity(existing))
        // Settings always map to this fixed local id, whatever the insert reports.
        return SETTINGS_LOCAL_ID
    }

    private suspend fun parentLocalId(type: String, syncId: String?): Long? {
        // A blank syncId is treated the same as an absent one.
        if (syncId.isNullOrBlank()) return null
        return meta.localIdFor(type, syncId)
    }

    private suspend fun deleteLocal(type: String, localId: Long) {
        when (type) {
            "subject" -> {
                // Child ids are looked up before the subject is deleted, while the child rows can
                // still be found by subject id.
                forgetChildrenOf(localId)
                // exams and revision_schedules have no foreign key, so they go explicitly.
                database.examDao().getExamIdsForSubject(localId).forEach { database.examDao().deleteExam(it) }
                database.revisionScheduleDao().getRevisionIdsForSubject(localId)
                    .forEach { database.revisionScheduleDao().deleteRevision(it) }
                database.subjectDao().deleteSubject(localId)
            }
            "chapter" -> {
                // Forget the chapter's revisions in sync_meta before deleting
                // the chapter.
                database.revisionScheduleDao().getRevisionIdsForChapter(localId)
                    .forEach { meta.forget("revision", it); database.revisionScheduleDao().deleteRevision(it) }
                database.chapterDao().deleteChapter(localId)
            }
            "session" -> database.studySessionDao().deleteSession(localId)
            "exam" -> database.examDao().deleteExam(localId)
            "revision" -> database.revisionScheduleDao().deleteRevision(localId)
            "flashcard" -> database.flashcardDao().deleteCard(localId)
        }
    }

    /**
     * Forgets the sync_meta rows of every chapter, session, exam, revision and
     * flashcard that belongs to the given subject.
     */
    private suspend fun forgetChildrenOf(subjectLocalId: Long) {
        database.chapterDao().getChapterIdsForSubject(subjectLocalId)
            .forEach { meta.forget("chapter", it) }
        database.studySessionDao().getSessionIdsForSubject(subjectLocalId)
            .forEach { meta.forget("session", it) }
        database.examDao().getExamIdsForSubject(subjectLocalId)
            .forEach { meta.forget("exam", it) }
        database.revisionScheduleDao().getRevisionIdsForSubject(subjectLocalId)
            .forEach { meta.forget("revision", it) }
        database.flashcardDao().getCardIdsForSubject(subjectLocalId)
            .forEach { meta.forget("flashcard", it) }
    }

    companion object {
        /**
         * Stays below Firestore's limit of 500 writes per batch.
         */
        private const val BATCH_SIZE = 400
        /**
         * 5 * 60 * 1000 = 300,000 ms. With a server cursor of 1,000,000 the query asks for
         * serverUpdatedAt above 700,000; docs inside that window are fetched and applied again.
         */
        private const val SERVER_CURSOR_OVERLAP_MS = 5 * 60 * 1000L
        const val SETTINGS_LOCAL_ID = 1L
    }
}
