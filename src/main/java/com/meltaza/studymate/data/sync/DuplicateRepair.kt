/*
 * Each fold step reads one table's business keys, groups ids with equal keys in memory, ranks each
 * id by its sync metadata to choose one keeper, and deletes the rest; the subject and chapter
 * steps first repoint child rows from the deleted parent to the keeper. The tombstone and touch
 * calls go through a SyncTracker built on the same database instance, and run() orders the steps
 * from parents to leaves.
 */
package com.meltaza.studymate.data.sync

import androidx.room.withTransaction
import androidx.sqlite.db.SimpleSQLiteQuery
import com.meltaza.studymate.data.local.StudyMateDatabase
import com.meltaza.studymate.data.local.dao.SyncMetaDao

/**
 * StudyMate·同步 — 重复数据修复。
 *
 * 按各表的业务键（科目 name+bookTitle+createdAt 等）找重复组，折叠为一行：
 *  - 每组只保留一个“保留者”（见优先级），把其余的删除 —— 删除前先埋墓碑（`tracker.tombstone`），
 *    使该删除随同步传播给对端。
 *  - 删除前把被删行的子记录的 subjectId/chapterId 改指向保留者，避免 CASCADE 误删子数据；
 *    并把迁过来的子记录视为被改动（`tracker.touch`）。
 *
 * 保留者优先级：清洁稳定（非脏且未删）> 脏 > 无记录行（legacy）> 墓碑；并列取 id 较小者。
 *
 * 在单个事务内执行：用 [database].withTransaction 包住整段，
 * 使删除/迁移/埋墓碑要么全成功要么全回滚，不留半修状态。
 */
class DuplicateRepair(
    internal val database: StudyMateDatabase,
) {
    /**
     * Receives every tombstone for a deleted loser and every touch for a repointed child.
     */
    private val tracker = SyncTracker(database)

    private val meta: SyncMetaDao get() = database.syncMetaDao()

    /**
     * Each key query returns the row id in column 0 and the concatenated business key in column 1;
     * duplicateGroups relies on that column order.
     */
    private companion object {
        // 业务键字段分隔符：ASCII US(31)
        const val SEP = " || char(31) || "

        const val SUBJECT_KEYS =
            "SELECT id, name || char(31) || bookTitle || char(31) || createdAt FROM subjects"
        const val CHAPTER_KEYS =
            "SELECT id, subjectId || char(31) || chapterNumber || char(31) || title || char(31) || startPage || char(31) || endPage FROM chapters"
        const val SESSION_KEYS =
            "SELECT id, subjectId || char(31) || startPage || char(31) || endPage || char(31) || dateMillis || char(31) || createdAt FROM study_sessions"
        const val EXAM_KEYS =
            "SELECT id, subjectId || char(31) || examTitle || char(31) || examDateMillis FROM exams"
        const val REVISION_KEYS =
            "SELECT id, chapterId || char(31) || intervalDay || char(31) || scheduledDateMillis FROM revision_schedules"
        const val FLASHCARD_KEYS =
            "SELECT id, subjectId || char(31) || question || char(31) || answer || char(31) || createdAt FROM flashcards"

        // 删除父科目前需把子记录改指向保留者的表（(表名, sync 实体类型)）
        val SUBJECT_CHILDREN = listOf(
            "chapters" to "chapter",
            "study_sessions" to "session",
            "exams" to "exam",
            "revision_schedules" to "revision",
            "flashcards" to "flashcard",
        )
        val CHAPTER_CHILDREN = listOf(
            "study_sessions" to "session",
            "revision_schedules" to "revision",
            "flashcards" to "flashcard",
        )
    }

    /** 立即修复重复；有变更返回 true。整段在一个事务内执行。 */
    suspend fun run(): Boolean = database.withTransaction {
        // Each step is written as `step() || changed`, so every fold still runs even after an
        // earlier one has returned true.
        var changed = false
        // 父行先折叠，再折叠子行（子行折叠会把迁过来的子记录收拢到保留父行）
        changed = foldSubjects() || changed
        // Chapters are folded after subjects because their key includes subjectId. Once two
        // duplicate subjects are merged, their chapters share one subjectId and only then match as
        // duplicates.
        changed = foldChapters() || changed
        // Sessions, revisions and cards come after chapters for the same reason: their keys
        // contain subjectId or chapterId values that the earlier folds may have rewritten.
        changed = foldLeaves("session", SESSION_KEYS, { deleteSession(it) }) || changed
        changed = foldLeaves("exam", EXAM_KEYS, { deleteExam(it) }) || changed
        changed = foldLeaves("revision", REVISION_KEYS, { deleteRevision(it) }) || changed
        changed = foldLeaves("flashcard", FLASHCARD_KEYS, { deleteCard(it) }) || changed
        changed
    }

    // 科目：删前先把子记录迁到保留者（避免 CASCADE 误删子数据）
    private suspend fun foldSubjects(): Boolean {
        val groups = duplicateGroups(SUBJECT_KEYS)
        groups.forEach { ids ->
            val keeper = keeperOf("subject", ids)
            (ids - keeper).forEach { loser ->
                SUBJECT_CHILDREN.forEach { (table, type) ->
                    moveChildren(table, "subjectId", type, loser, keeper)
                }
                // The tombstone is recorded before the row is deleted.
                tracker.tombstone("subject", loser)
                database.subjectDao().deleteSubject(loser)
            }
        }
        // Each returned group has at least two ids, so at least one loser was deleted whenever
        // this list is non-empty.
        return groups.isNotEmpty()
    }

    // 章节：先把会话/复习/卡片重指向保留章节，再删
    private suspend fun foldChapters(): Boolean {
        val groups = duplicateGroups(CHAPTER_KEYS)
        groups.forEach { ids ->
            val keeper = keeperOf("chapter", ids)
            (ids - keeper).forEach { loser ->
                CHAPTER_CHILDREN.forEach { (table, type) ->
                    moveChildren(table, "chapterId", type, loser, keeper)
                }
                tracker.tombstone("chapter", loser)
                database.chapterDao().deleteChapter(loser)
            }
        }
        return groups.isNotEmpty()
    }

    // 会话/考试/复习/卡片：纯叶子，删即可
    private suspend fun foldLeaves(
        type: String,
        keysSql: String,
        delete: suspend (Long) -> Unit,
    ): Boolean {
        val groups = duplicateGroups(keysSql)
        groups.forEach { ids ->
            val keeper = keeperOf(type, ids)
            (ids - keeper).forEach { loser ->
                tracker.tombstone(type, loser)
                delete(loser)
            }
        }
        return groups.isNotEmpty()
    }

    // 返回所有“同一业务键出现 >1 次”的 id 组（由调用方决定保留谁）
    private fun duplicateGroups(keysSql: String): List<List<Long>> {
        val buckets = mutableMapOf<String, MutableList<Long>>()
        database.query(SimpleSQLiteQuery(keysSql)).use { cur ->
            while (cur.moveToNext()) {
                // Rows whose key column reads as null are all bucketed under the same empty-string
                // key.
                val key = cur.getString(1) ?: ""
                buckets.getOrPut(key) { mutableListOf() }.add(cur.getLong(0))
            }
        }
        // Rows with a unique key form buckets of size 1 and are dropped here.
        return buckets.values.filter { it.size > 1 }
    }

    // 按 rank 取最高者（见类注释）；并列取 id 较小者
    private suspend fun keeperOf(type: String, ids: List<Long>): Long {
        val ranks = ids.associateWith { rank(type, it) }
        // The ids are ordered by rank and then by descending id, so among equal ranks the smaller
        // id counts as larger. Example: ids [5, 3, 9] with ranks 2, 2, 1 give keeper 3.
        return ids.maxWith(compareBy<Long> { ranks[it] }.thenByDescending { it })
    }

    // 清洁稳定 2 > 脏 1 > 无记录行 0 > 墓碑 -1
    private suspend fun rank(type: String, id: Long): Int {
        // A row with no metadata entry ranks 0, which is below any live tracked row and above a
        // tombstoned one.
        val e = meta.find(type, id) ?: return 0      // 无记录行（legacy）
        return when {
            e.isDeleted -> -1                        // 墓碑
            !e.isDirty -> 2                          // 清洁稳定（优先保留）
            else -> 1                                // 脏
        }
    }

    // 把 table 中 `col = from` 的所有行改指向 to，并把迁过来的未删除子记录视为被改动（touch），
    // 让新的父引用随同步传播到对端。无引用则不做。
    private suspend fun moveChildren(
        table: String,
        col: String,
        childType: String,
        from: Long,
        to: Long,
    ) {
        val childIds = mutableListOf<Long>()
        // The child ids are collected before the UPDATE, because afterwards they no longer match
        // `col = from`.
        database.query(SimpleSQLiteQuery("SELECT id FROM $table WHERE $col = ?", arrayOf<Any>(from))).use { cur ->
            while (cur.moveToNext()) childIds += cur.getLong(0)
        }
        if (childIds.isEmpty()) return
        // 表/列名来自内部常量（无注入面），用 openHelper 直写
        database.openHelper.writableDatabase.execSQL(
            "UPDATE $table SET $col = ? WHERE $col = ?",
            arrayOf<Any>(to, from),
        )
        // Only children that have a metadata entry and are not deleted are touched. Untracked
        // children are repointed but not touched.
        childIds.forEach { id ->
            val e = meta.find(childType, id)
            if (e != null && !e.isDeleted) tracker.touch(childType, id)
        }
    }
}
