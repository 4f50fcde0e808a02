/*
 * Defines the app's Room database: ten entity tables at schema version 9, one abstract DAO
 * accessor per table, and three migrations in the companion object. Room implements the accessors.
 * Each migration moves an on-device file one version forward, so a version 6 file reaches 9 by
 * running 6→7, 7→8 and 8→9 in turn. Every migration only creates tables, indexes or a defaulted
 * column. The 6→7 step also fills sync_meta with one dirty row per existing record.
 */
package com.meltaza.studymate.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.meltaza.studymate.data.local.dao.ChallengeDao
import com.meltaza.studymate.data.local.dao.ChapterDao
import com.meltaza.studymate.data.local.dao.DistractionDao
import com.meltaza.studymate.data.local.dao.ExamDao
import com.meltaza.studymate.data.local.dao.FlashcardDao
import com.meltaza.studymate.data.local.dao.RevisionScheduleDao
import com.meltaza.studymate.data.local.dao.StudySessionDao
import com.meltaza.studymate.data.local.dao.SubjectDao
import com.meltaza.studymate.data.local.dao.SyncMetaDao
import com.meltaza.studymate.data.local.dao.UserSettingsDao
import com.meltaza.studymate.data.local.entity.ChallengeEntity
import com.meltaza.studymate.data.local.entity.ChapterEntity
import com.meltaza.studymate.data.local.entity.DistractionEventEntity
import com.meltaza.studymate.data.local.entity.ExamEntity
import com.meltaza.studymate.data.local.entity.FlashcardEntity
import com.meltaza.studymate.data.local.entity.RevisionScheduleEntity
import com.meltaza.studymate.data.local.entity.StudySessionEntity
import com.meltaza.studymate.data.local.entity.SubjectEntity
import com.meltaza.studymate.data.local.entity.SyncMetaEntity
import com.meltaza.studymate.data.local.entity.UserSettingsEntity

/**
 * When version is raised, every older on-device version needs a Migration path up to it, or Room
 * refuses to open the file unless destructive fallback is enabled on the builder. With
 * exportSchema false, no schema JSON is written to check the migration SQL against.
 */
@Database(
    entities = [
        SubjectEntity::class,
        ChapterEntity::class,
        StudySessionEntity::class,
        ExamEntity::class,
        RevisionScheduleEntity::class,
        FlashcardEntity::class,
        DistractionEventEntity::class,
        ChallengeEntity::class,
        UserSettingsEntity::class,
        SyncMetaEntity::class
    ],
    version = 9,
    exportSchema = false
)
abstract class StudyMateDatabase : RoomDatabase() {

    /**
     * Room implements each abstract accessor, so adding a DAO means adding its entity to the list
     * above and an accessor here.
     */
    abstract fun subjectDao(): SubjectDao
    abstract fun chapterDao(): ChapterDao
    abstract fun studySessionDao(): StudySessionDao
    abstract fun examDao(): ExamDao
    abstract fun revisionScheduleDao(): RevisionScheduleDao
    abstract fun challengeDao(): ChallengeDao
    abstract fun userSettingsDao(): UserSettingsDao
    abstract fun syncMetaDao(): SyncMetaDao
    abstract fun flashcardDao(): FlashcardDao
    abstract fun distractionDao(): DistractionDao

    /**
     * Room picks migrations by their start and end versions, not by declaration order, so 6_7
     * appearing last is harmless. A new step must start where the newest one ends, at 9.
     */
    companion object {
        /**
         * v7 → v8: add the `flashcards` table. Pure ADD — no existing table is altered, so
         * all user data survives.
         */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // After migrating, Room checks the table against FlashcardEntity. This table, with
                // the 8→9 column added, must match its column names, types, nullability, foreign
                // keys and index names exactly, or opening fails. The foreign keys declare that
                // deleting a subject removes its cards, and that deleting a chapter keeps them
                // with chapterId set to NULL.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `flashcards` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `subjectId` INTEGER NOT NULL,
                        `chapterId` INTEGER,
                        `question` TEXT NOT NULL,
                        `answer` TEXT NOT NULL,
                        `easeFactor` REAL NOT NULL,
                        `intervalDays` INTEGER NOT NULL,
                        `repetitions` INTEGER NOT NULL,
                        `lapses` INTEGER NOT NULL,
                        `dueAtMillis` INTEGER NOT NULL,
                        `lastReviewedAtMillis` INTEGER,
                        `createdAt` INTEGER NOT NULL,
                        FOREIGN KEY(`subjectId`) REFERENCES `subjects`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE,
                        FOREIGN KEY(`chapterId`) REFERENCES `chapters`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL
                    )
                    """.trimIndent()
                )
                // Index names follow Room's index_<table>_<column> pattern so validation finds
                // them. The dueAtMillis index serves the due-card range queries in FlashcardDao.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_flashcards_subjectId` ON `flashcards` (`subjectId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_flashcards_chapterId` ON `flashcards` (`chapterId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_flashcards_dueAtMillis` ON `flashcards` (`dueAtMillis`)")
            }
        }

        /**
         * v8 → v9: add `flashcards.totalReviews` and the `distraction_events` table. Pure ADDs —
         * existing data untouched.
         */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite rejects adding a NOT NULL column without a default, so DEFAULT 0 is
                // required, and every existing card starts with totalReviews = 0.
                db.execSQL("ALTER TABLE `flashcards` ADD COLUMN `totalReviews` INTEGER NOT NULL DEFAULT 0")
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `distraction_events` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `packageName` TEXT NOT NULL,
                        `atMillis` INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                // Serves the atMillis range filters and the prune delete in DistractionDao.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_distraction_events_atMillis` ON `distraction_events` (`atMillis`)")
            }
        }

        /**
         * v6 → v7: add the `sync_meta` table.
         * Pure ADD — no existing table touched, so all user data survives.
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The composite primary key allows one sync row per (entityType, localId) pair, so
                // a subject and a chapter may both have localId 5 without clashing.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `sync_meta` (
                        `entityType` TEXT NOT NULL,
                        `localId` INTEGER NOT NULL,
                        `syncId` TEXT NOT NULL,
                        `updatedAt` INTEGER NOT NULL,
                        `isDirty` INTEGER NOT NULL,
                        `isDeleted` INTEGER NOT NULL,
                        PRIMARY KEY(`entityType`, `localId`)
                    )
                    """.trimIndent()
                )
                // Unique index: no two records may share a syncId, across all entity types.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sync_meta_syncId` ON `sync_meta` (`syncId`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_meta_isDirty` ON `sync_meta` (`isDirty`)")

                // Backfill a sync identity for every row that already exists, marked dirty.
                // 'lower(hex(randomblob(16)))' yields a random 32-char hex id.
                val now = System.currentTimeMillis()
                // Each Triple is (entityType tag, source table, updatedAt expression). The third
                // part is pasted into the SQL as is. A column name copies each row's own value,
                // while now.toString() writes the same literal millisecond time into every row of
                // chapters and user_settings. Example: a subject with createdAt 1000 gets
                // updatedAt 1000.
                val backfills = listOf(
                    Triple("subject", "subjects", "createdAt"),
                    Triple("chapter", "chapters", now.toString()),
                    Triple("session", "study_sessions", "createdAt"),
                    Triple("exam", "exams", "createdAt"),
                    Triple("revision", "revision_schedules", "scheduledDateMillis"),
                    Triple("settings", "user_settings", now.toString())
                )
                // INSERT OR IGNORE skips a row whose (entityType, localId) already exists, or
                // whose random syncId collides with the unique index, instead of aborting the
                // migration. New rows get isDirty 1 and isDeleted 0.
                backfills.forEach { (type, table, ts) ->
                    db.execSQL(
                        "INSERT OR IGNORE INTO sync_meta (entityType, localId, syncId, updatedAt, isDirty, isDeleted) " +
                            "SELECT '$type', id, lower(hex(randomblob(16))), $ts, 1, 0 FROM $table"
                    )
                }
            }
        }
    }
}
