/*
 * Builds the Room database object behind StudyMateDatabase: it creates the SQLite schema for ten
 * tables, checks an existing file against that schema, and hands out one DAO instance per DAO
 * interface. Room calls createOpenDelegate when the database is first opened. It then runs
 * createAllTables on a fresh file, or migrations on an older one, and then onValidateSchema. After
 * that onOpen turns on foreign keys and starts the invalidation tracker. Every table name appears
 * in createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, so adding or renaming a table means changing all five in step.
 */
package com.meltaza.studymate.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.TableInfo.ForeignKey
import androidx.room.util.TableInfo.Index
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.meltaza.studymate.data.local.dao.ChallengeDao
import com.meltaza.studymate.data.local.dao.ChallengeDao_Impl
import com.meltaza.studymate.data.local.dao.ChapterDao
import com.meltaza.studymate.data.local.dao.ChapterDao_Impl
import com.meltaza.studymate.data.local.dao.DistractionDao
import com.meltaza.studymate.data.local.dao.DistractionDao_Impl
import com.meltaza.studymate.data.local.dao.ExamDao
import com.meltaza.studymate.data.local.dao.ExamDao_Impl
import com.meltaza.studymate.data.local.dao.FlashcardDao
import com.meltaza.studymate.data.local.dao.FlashcardDao_Impl
import com.meltaza.studymate.data.local.dao.RevisionScheduleDao
import com.meltaza.studymate.data.local.dao.RevisionScheduleDao_Impl
import com.meltaza.studymate.data.local.dao.StudySessionDao
import com.meltaza.studymate.data.local.dao.StudySessionDao_Impl
import com.meltaza.studymate.data.local.dao.SubjectDao
import com.meltaza.studymate.data.local.dao.SubjectDao_Impl
import com.meltaza.studymate.data.local.dao.SyncMetaDao
import com.meltaza.studymate.data.local.dao.SyncMetaDao_Impl
import com.meltaza.studymate.data.local.dao.UserSettingsDao
import com.meltaza.studymate.data.local.dao.UserSettingsDao_Impl

import kotlin.reflect.KClass

/**
 * Concrete database class that Room instantiates. The suppressions silence cast, unchecked-cast
 * and deprecation warnings raised by the Room APIs used below, so they should stay if those calls
 * are kept.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class StudyMateDatabase_Impl : StudyMateDatabase() {
  /**
   * Each DAO is held in a Kotlin lazy, whose default mode is synchronized. The DAO object is built
   * on first access and then shared by every caller of this database instance, even across
   * threads. Each one receives this database so its queries run through the same connection pool
   * and invalidation tracker.
   */
  private val _subjectDao: Lazy<SubjectDao> = lazy {
    SubjectDao_Impl(this)
  }

  private val _chapterDao: Lazy<ChapterDao> = lazy {
    ChapterDao_Impl(this)
  }

  /**
   * Built the same way as the other DAOs: one StudySessionDao_Impl per database, created on the
   * first studySessionDao() call.
   */
  private val _studySessionDao: Lazy<StudySessionDao> = lazy {
    StudySessionDao_Impl(this)
  }

  private val _userSettingsDao: Lazy<UserSettingsDao> = lazy {
    UserSettingsDao_Impl(this)
  }

  /**
   * Exam rows carry their own subjectId and subjectName, so this DAO works on the exams table
   * without joins that the schema would enforce.
   */
  private val _examDao: Lazy<ExamDao> = lazy {
    ExamDao_Impl(this)
  }

  private val _revisionScheduleDao: Lazy<RevisionScheduleDao> = lazy {
    RevisionScheduleDao_Impl(this)
  }

  private val _challengeDao: Lazy<ChallengeDao> = lazy {
    ChallengeDao_Impl(this)
  }

  /**
   * The sync metadata DAO works on sync_meta, whose composite key and unique syncId index are
   * declared further down.
   */
  private val _syncMetaDao: Lazy<SyncMetaDao> = lazy {
    SyncMetaDao_Impl(this)
  }

  private val _flashcardDao: Lazy<FlashcardDao> = lazy {
    FlashcardDao_Impl(this)
  }

  private val _distractionDao: Lazy<DistractionDao> = lazy {
    DistractionDao_Impl(this)
  }

  /**
   * Returns the delegate that Room drives through the open lifecycle: create or migrate, then
   * validate, then open. A new anonymous object is made on each call, but it holds no state of its
   * own beyond the version and hash strings.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument, 9, is the schema version, which Room compares with the version stored in
    // the file to decide whether to create the tables, migrate or do nothing. The first hash
    // string must equal the one written into room_master_table below. If a table definition here
    // changes without both places changing together, Room will not accept existing files.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(9,
        "4dfc45e0ed2ba71738b4e96f14f9a0bd", "a8aedf6182de1c054f34ab0bb69537a7") {
      // Runs only on a file with no schema. Parent tables come first so that their names exist
      // before a child's FOREIGN KEY clause points at them, and every index follows its table. IF
      // NOT EXISTS lets a partial earlier run be repeated without errors.
      public override fun createAllTables(connection: SQLiteConnection) {
        // subjects is the root table. chapters, study_sessions and flashcards all reference its
        // id, so deleting a subject row removes their dependent rows through ON DELETE CASCADE.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `subjects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `bookTitle` TEXT NOT NULL, `author` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `iconName` TEXT NOT NULL, `startPage` INTEGER NOT NULL, `totalPages` INTEGER NOT NULL, `currentPage` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `chapters` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subjectId` INTEGER NOT NULL, `chapterNumber` INTEGER NOT NULL, `title` TEXT NOT NULL, `startPage` INTEGER NOT NULL, `endPage` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `currentPage` INTEGER NOT NULL, FOREIGN KEY(`subjectId`) REFERENCES `subjects`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // SQLite does not index foreign key columns by itself. This index covers both lookups of
        // chapters by subject and the child scan SQLite does when a subject is deleted.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_chapters_subjectId` ON `chapters` (`subjectId`)")
        // A study session has two parents. Removing its subject deletes the session. Removing its
        // chapter keeps the session but sets chapterId to NULL, which is why chapterId is the only
        // foreign key column here declared without NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `study_sessions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subjectId` INTEGER NOT NULL, `chapterId` INTEGER, `startPage` INTEGER NOT NULL, `endPage` INTEGER NOT NULL, `pagesRead` INTEGER NOT NULL, `durationMinutes` INTEGER NOT NULL, `dateMillis` INTEGER NOT NULL, `note` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, FOREIGN KEY(`subjectId`) REFERENCES `subjects`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`chapterId`) REFERENCES `chapters`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_study_sessions_subjectId` ON `study_sessions` (`subjectId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_study_sessions_chapterId` ON `study_sessions` (`chapterId`)")
        // dateMillis is indexed on its own, without any foreign key, so that queries filtering or
        // ordering sessions by date can use the index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_study_sessions_dateMillis` ON `study_sessions` (`dateMillis`)")
        // user_settings has a plain INTEGER primary key with no AUTOINCREMENT, so the id comes
        // from whoever inserts the row. All fourteen columns are NOT NULL, so an insert must
        // supply every value, including the text fields.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_settings` (`id` INTEGER NOT NULL, `userName` TEXT NOT NULL, `dailyPageGoal` INTEGER NOT NULL, `dailyMinutesGoal` INTEGER NOT NULL, `weeklyPageGoal` INTEGER NOT NULL, `themeMode` TEXT NOT NULL, `studyReminderEnabled` INTEGER NOT NULL, `dailyGoalReminderEnabled` INTEGER NOT NULL, `streakReminderEnabled` INTEGER NOT NULL, `geminiApiKey` TEXT NOT NULL, `hasCompletedOnboarding` INTEGER NOT NULL, `reminderHour` INTEGER NOT NULL, `isAppBlockingEnabled` INTEGER NOT NULL, `blockedPackagesCsv` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // exams keeps subjectId and a copied subjectName but declares no foreign key. Deleting a
        // subject therefore leaves its exam rows in place with the old name.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `exams` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subjectId` INTEGER NOT NULL, `subjectName` TEXT NOT NULL, `examTitle` TEXT NOT NULL, `examDateMillis` INTEGER NOT NULL, `targetGrade` TEXT NOT NULL, `notes` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        // revision_schedules stores chapterId and subjectId without foreign keys, together with
        // copies of the chapter title and subject name, so deleting a chapter or subject does not
        // change these rows. completedAtMillis is the only nullable column, for rows not yet
        // completed.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `revision_schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapterId` INTEGER NOT NULL, `subjectId` INTEGER NOT NULL, `chapterTitle` TEXT NOT NULL, `subjectName` TEXT NOT NULL, `intervalDay` INTEGER NOT NULL, `scheduledDateMillis` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `completedAtMillis` INTEGER)")
        // challenges stands alone, with no foreign keys and no indexes. Progress is kept as
        // currentValue against targetValue, both NOT NULL integers.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `challenges` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `targetType` TEXT NOT NULL, `targetValue` INTEGER NOT NULL, `currentValue` INTEGER NOT NULL, `durationDays` INTEGER NOT NULL, `startDateMillis` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `rewardXp` INTEGER NOT NULL)")
        // sync_meta is keyed by the pair (entityType, localId). One entity type can therefore
        // reuse the same localId as another type without a clash, while the same pair can appear
        // only once.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_meta` (`entityType` TEXT NOT NULL, `localId` INTEGER NOT NULL, `syncId` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `isDirty` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, PRIMARY KEY(`entityType`, `localId`))")
        // UNIQUE on syncId means two rows can never share a syncId. An insert that repeats one
        // fails unless the DAO resolves the conflict itself.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sync_meta_syncId` ON `sync_meta` (`syncId`)")
        // isDirty is a 0/1 flag. The index supports queries that pick out only the rows flagged
        // dirty.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_meta_isDirty` ON `sync_meta` (`isDirty`)")
        // flashcards uses the same parent rules as study_sessions: CASCADE from subjects and SET
        // NULL from chapters, with chapterId nullable. easeFactor is the only REAL column in the
        // schema. lastReviewedAtMillis is nullable for cards that have not been reviewed yet.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `flashcards` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subjectId` INTEGER NOT NULL, `chapterId` INTEGER, `question` TEXT NOT NULL, `answer` TEXT NOT NULL, `easeFactor` REAL NOT NULL, `intervalDays` INTEGER NOT NULL, `repetitions` INTEGER NOT NULL, `lapses` INTEGER NOT NULL, `totalReviews` INTEGER NOT NULL, `dueAtMillis` INTEGER NOT NULL, `lastReviewedAtMillis` INTEGER, `createdAt` INTEGER NOT NULL, FOREIGN KEY(`subjectId`) REFERENCES `subjects`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`chapterId`) REFERENCES `chapters`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_flashcards_subjectId` ON `flashcards` (`subjectId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_flashcards_chapterId` ON `flashcards` (`chapterId`)")
        // dueAtMillis is indexed so that queries comparing due times, for example cards due before
        // now, do not need to scan every card.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_flashcards_dueAtMillis` ON `flashcards` (`dueAtMillis`)")
        // distraction_events has no foreign keys. Each row is one package name and the time in
        // milliseconds, with atMillis indexed for range queries by time.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `distraction_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT NOT NULL, `atMillis` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_distraction_events_atMillis` ON `distraction_events` (`atMillis`)")
        // room_master_table is Room's own bookkeeping table. It is not one of the entity tables,
        // so it does not appear in dropAllTables, clearAllTables or the invalidation tracker.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed primary key keeps exactly one row, so running this again
        // overwrites the stored identity hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4dfc45e0ed2ba71738b4e96f14f9a0bd')")
      }

      // Used when Room wipes the schema, for example on a destructive fallback. It drops the same
      // ten tables that createAllTables makes and leaves room_master_table in place. IF EXISTS
      // keeps it from failing on tables that were never created.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `subjects`")
        connection.execSQL("DROP TABLE IF EXISTS `chapters`")
        connection.execSQL("DROP TABLE IF EXISTS `study_sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `user_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `exams`")
        connection.execSQL("DROP TABLE IF EXISTS `revision_schedules`")
        connection.execSQL("DROP TABLE IF EXISTS `challenges`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_meta`")
        connection.execSQL("DROP TABLE IF EXISTS `flashcards`")
        connection.execSQL("DROP TABLE IF EXISTS `distraction_events`")
      }

      // Nothing extra is needed once the tables exist, so this hook is empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open, after any create or migrate step and after validation has passed.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up the tracking that lets observed queries re-run when the tracked tables change.
        // It has to run on an open connection before any write is to be noticed.
        internalInitInvalidationTracker(connection)
      }

      // Runs before migrations. It removes Room's FTS sync triggers so that migration steps can
      // alter or rebuild tables without those triggers getting in the way.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No work is needed after migration, so this hook is empty.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table, reads the actual one from the file, and
      // compares them. It returns at the first mismatch, in the same table order as
      // createAllTables, so a second bad table is only reported once the first passes.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsSubjects: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments in order are name, SQL type, notNull, position in the primary key (0
        // means not part of the key) and default value. Here id is the first and only key column,
        // and no default is set.
        _columnsSubjects.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjects.put("name", Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjects.put("bookTitle", Column("bookTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjects.put("author", Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjects.put("colorHex", Column("colorHex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjects.put("iconName", Column("iconName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjects.put("startPage", Column("startPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjects.put("totalPages", Column("totalPages", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjects.put("currentPage", Column("currentPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjects.put("isCompleted", Column("isCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubjects.put("createdAt", Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // subjects has no outgoing foreign keys and no extra indexes. The expected sets are left
        // empty, and any index or key found in the file will then count as a mismatch.
        val _foreignKeysSubjects: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesSubjects: MutableSet<Index> = mutableSetOf()
        val _infoSubjects: TableInfo = TableInfo("subjects", _columnsSubjects, _foreignKeysSubjects,
            _indicesSubjects)
        // read queries SQLite's own table metadata on this connection and returns what the file
        // really contains, including columns, foreign keys and indexes.
        val _existingSubjects: TableInfo = read(connection, "subjects")
        // TableInfo equality compares the table name, the columns with their type, nullability and
        // key position, the foreign keys and the indexes. Any difference, such as an extra column
        // left by a migration, fails validation.
        if (!_infoSubjects.equals(_existingSubjects)) {
          // The message names the table and the entity class, then prints the expected and found
          // TableInfo so the mismatch can be seen side by side. trimMargin strips everything up to
          // each leading bar.
          return ValidationResult(false, """
              |subjects(com.meltaza.studymate.data.local.entity.SubjectEntity).
              | Expected:
              |""".trimMargin() + _infoSubjects + """
              |
              | Found:
              |""".trimMargin() + _existingSubjects)
        }
        // The expected layout for chapters must match the CREATE TABLE statement above column for
        // column. Changing one without the other makes a freshly created file fail its own
        // validation.
        val _columnsChapters: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChapters.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChapters.put("subjectId", Column("subjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChapters.put("chapterNumber", Column("chapterNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChapters.put("title", Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChapters.put("startPage", Column("startPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChapters.put("endPage", Column("endPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChapters.put("isCompleted", Column("isCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChapters.put("currentPage", Column("currentPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChapters: MutableSet<ForeignKey> = mutableSetOf()
        // ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, the local columns and the referenced columns. So this reads as subjectId
        // referencing subjects.id, with CASCADE on delete and NO ACTION on update.
        _foreignKeysChapters.add(ForeignKey("subjects", "CASCADE", "NO ACTION", listOf("subjectId"),
            listOf("id")))
        val _indicesChapters: MutableSet<Index> = mutableSetOf()
        // Index arguments are the name, the unique flag, the columns and their sort orders. false
        // means not unique, and the single "ASC" matches the default order of the one indexed
        // column.
        _indicesChapters.add(Index("index_chapters_subjectId", false, listOf("subjectId"),
            listOf("ASC")))
        val _infoChapters: TableInfo = TableInfo("chapters", _columnsChapters, _foreignKeysChapters,
            _indicesChapters)
        val _existingChapters: TableInfo = read(connection, "chapters")
        if (!_infoChapters.equals(_existingChapters)) {
          return ValidationResult(false, """
              |chapters(com.meltaza.studymate.data.local.entity.ChapterEntity).
              | Expected:
              |""".trimMargin() + _infoChapters + """
              |
              | Found:
              |""".trimMargin() + _existingChapters)
        }
        // study_sessions expects two foreign keys and three indexes. All five must be present in
        // the file for validation to pass.
        val _columnsStudySessions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStudySessions.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudySessions.put("subjectId", Column("subjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull is false here because chapterId must be able to hold NULL after its chapter is
        // deleted under SET NULL.
        _columnsStudySessions.put("chapterId", Column("chapterId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudySessions.put("startPage", Column("startPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudySessions.put("endPage", Column("endPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudySessions.put("pagesRead", Column("pagesRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudySessions.put("durationMinutes", Column("durationMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudySessions.put("dateMillis", Column("dateMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudySessions.put("note", Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStudySessions.put("createdAt", Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStudySessions: MutableSet<ForeignKey> = mutableSetOf()
        _foreignKeysStudySessions.add(ForeignKey("subjects", "CASCADE", "NO ACTION",
            listOf("subjectId"), listOf("id")))
        // The action string must read exactly "SET NULL" to equal what read reports for the ON
        // DELETE SET NULL clause.
        _foreignKeysStudySessions.add(ForeignKey("chapters", "SET NULL", "NO ACTION",
            listOf("chapterId"), listOf("id")))
        val _indicesStudySessions: MutableSet<Index> = mutableSetOf()
        _indicesStudySessions.add(Index("index_study_sessions_subjectId", false, listOf("subjectId"),
            listOf("ASC")))
        _indicesStudySessions.add(Index("index_study_sessions_chapterId", false, listOf("chapterId"),
            listOf("ASC")))
        _indicesStudySessions.add(Index("index_study_sessions_dateMillis", false, listOf("dateMillis"),
            listOf("ASC")))
        val _infoStudySessions: TableInfo = TableInfo("study_sessions", _columnsStudySessions,
            _foreignKeysStudySessions, _indicesStudySessions)
        val _existingStudySessions: TableInfo = read(connection, "study_sessions")
        if (!_infoStudySessions.equals(_existingStudySessions)) {
          return ValidationResult(false, """
              |study_sessions(com.meltaza.studymate.data.local.entity.StudySessionEntity).
              | Expected:
              |""".trimMargin() + _infoStudySessions + """
              |
              | Found:
              |""".trimMargin() + _existingStudySessions)
        }
        // user_settings expects fourteen NOT NULL columns and no keys or indexes beyond its id
        // primary key.
        val _columnsUserSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // id has key position 1 like the AUTOINCREMENT ids of the other tables. The missing
        // AUTOINCREMENT in the CREATE TABLE statement is not part of this column description.
        _columnsUserSettings.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("userName", Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("dailyPageGoal", Column("dailyPageGoal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("dailyMinutesGoal", Column("dailyMinutesGoal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("weeklyPageGoal", Column("weeklyPageGoal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("themeMode", Column("themeMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("studyReminderEnabled", Column("studyReminderEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("dailyGoalReminderEnabled", Column("dailyGoalReminderEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("streakReminderEnabled", Column("streakReminderEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("geminiApiKey", Column("geminiApiKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("hasCompletedOnboarding", Column("hasCompletedOnboarding", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("reminderHour", Column("reminderHour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("isAppBlockingEnabled", Column("isAppBlockingEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("blockedPackagesCsv", Column("blockedPackagesCsv", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserSettings: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesUserSettings: MutableSet<Index> = mutableSetOf()
        val _infoUserSettings: TableInfo = TableInfo("user_settings", _columnsUserSettings,
            _foreignKeysUserSettings, _indicesUserSettings)
        // Reading user_settings checks the file's version of the table against the fourteen-column
        // layout built above.
        val _existingUserSettings: TableInfo = read(connection, "user_settings")
        if (!_infoUserSettings.equals(_existingUserSettings)) {
          return ValidationResult(false, """
              |user_settings(com.meltaza.studymate.data.local.entity.UserSettingsEntity).
              | Expected:
              |""".trimMargin() + _infoUserSettings + """
              |
              | Found:
              |""".trimMargin() + _existingUserSettings)
        }
        // exams is validated with empty foreign key and index sets, matching its CREATE TABLE
        // statement, which references no other table.
        val _columnsExams: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsExams.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("subjectId", Column("subjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("subjectName", Column("subjectName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("examTitle", Column("examTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("examDateMillis", Column("examDateMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("targetGrade", Column("targetGrade", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("notes", Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExams.put("createdAt", Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExams: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesExams: MutableSet<Index> = mutableSetOf()
        // All four parts of exams are passed in the same order as for the other tables: name,
        // columns, foreign keys, indexes.
        val _infoExams: TableInfo = TableInfo("exams", _columnsExams, _foreignKeysExams, _indicesExams)
        val _existingExams: TableInfo = read(connection, "exams")
        if (!_infoExams.equals(_existingExams)) {
          return ValidationResult(false, """
              |exams(com.meltaza.studymate.data.local.entity.ExamEntity).
              | Expected:
              |""".trimMargin() + _infoExams + """
              |
              | Found:
              |""".trimMargin() + _existingExams)
        }
        val _columnsRevisionSchedules: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRevisionSchedules.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRevisionSchedules.put("chapterId", Column("chapterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRevisionSchedules.put("subjectId", Column("subjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRevisionSchedules.put("chapterTitle", Column("chapterTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRevisionSchedules.put("subjectName", Column("subjectName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRevisionSchedules.put("intervalDay", Column("intervalDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRevisionSchedules.put("scheduledDateMillis", Column("scheduledDateMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRevisionSchedules.put("isCompleted", Column("isCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // completedAtMillis is the only column of revision_schedules whose notNull is false,
        // matching the one column without NOT NULL in its CREATE TABLE statement.
        _columnsRevisionSchedules.put("completedAtMillis", Column("completedAtMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRevisionSchedules: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesRevisionSchedules: MutableSet<Index> = mutableSetOf()
        val _infoRevisionSchedules: TableInfo = TableInfo("revision_schedules",
            _columnsRevisionSchedules, _foreignKeysRevisionSchedules, _indicesRevisionSchedules)
        val _existingRevisionSchedules: TableInfo = read(connection, "revision_schedules")
        if (!_infoRevisionSchedules.equals(_existingRevisionSchedules)) {
          return ValidationResult(false, """
              |revision_schedules(com.meltaza.studymate.data.local.entity.RevisionScheduleEntity).
              | Expected:
              |""".trimMargin() + _infoRevisionSchedules + """
              |
              | Found:
              |""".trimMargin() + _existingRevisionSchedules)
        }
        // challenges has ten columns, all NOT NULL, and no keys beyond id.
        val _columnsChallenges: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChallenges.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChallenges.put("title", Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChallenges.put("description", Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChallenges.put("targetType", Column("targetType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChallenges.put("targetValue", Column("targetValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChallenges.put("currentValue", Column("currentValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChallenges.put("durationDays", Column("durationDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChallenges.put("startDateMillis", Column("startDateMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChallenges.put("isCompleted", Column("isCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChallenges.put("rewardXp", Column("rewardXp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChallenges: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesChallenges: MutableSet<Index> = mutableSetOf()
        val _infoChallenges: TableInfo = TableInfo("challenges", _columnsChallenges,
            _foreignKeysChallenges, _indicesChallenges)
        val _existingChallenges: TableInfo = read(connection, "challenges")
        if (!_infoChallenges.equals(_existingChallenges)) {
          return ValidationResult(false, """
              |challenges(com.meltaza.studymate.data.local.entity.ChallengeEntity).
              | Expected:
              |""".trimMargin() + _infoChallenges + """
              |
              | Found:
              |""".trimMargin() + _existingChallenges)
        }
        // sync_meta has no single id column. Its key is spread over two columns, shown by the key
        // positions below.
        val _columnsSyncMeta: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Key position 1 makes entityType the first column of the composite primary key.
        _columnsSyncMeta.put("entityType", Column("entityType", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Key position 2 makes localId the second key column, in the order PRIMARY
        // KEY(`entityType`, `localId`) declares. Swapping the positions would fail validation
        // against a file made by createAllTables.
        _columnsSyncMeta.put("localId", Column("localId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncMeta.put("syncId", Column("syncId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncMeta.put("updatedAt", Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncMeta.put("isDirty", Column("isDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncMeta.put("isDeleted", Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncMeta: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesSyncMeta: MutableSet<Index> = mutableSetOf()
        // true is the unique flag, matching CREATE UNIQUE INDEX for syncId. A non-unique index
        // with the same name would not compare equal.
        _indicesSyncMeta.add(Index("index_sync_meta_syncId", true, listOf("syncId"), listOf("ASC")))
        // The isDirty index is expected as non-unique, since many rows can share the same flag
        // value.
        _indicesSyncMeta.add(Index("index_sync_meta_isDirty", false, listOf("isDirty"), listOf("ASC")))
        val _infoSyncMeta: TableInfo = TableInfo("sync_meta", _columnsSyncMeta, _foreignKeysSyncMeta,
            _indicesSyncMeta)
        val _existingSyncMeta: TableInfo = read(connection, "sync_meta")
        if (!_infoSyncMeta.equals(_existingSyncMeta)) {
          return ValidationResult(false, """
              |sync_meta(com.meltaza.studymate.data.local.entity.SyncMetaEntity).
              | Expected:
              |""".trimMargin() + _infoSyncMeta + """
              |
              | Found:
              |""".trimMargin() + _existingSyncMeta)
        }
        // flashcards expects the same pair of foreign keys as study_sessions, plus indexes on
        // subjectId, chapterId and dueAtMillis.
        val _columnsFlashcards: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFlashcards.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlashcards.put("subjectId", Column("subjectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlashcards.put("chapterId", Column("chapterId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlashcards.put("question", Column("question", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlashcards.put("answer", Column("answer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // easeFactor is expected as REAL, so a file holding it as another type fails validation.
        _columnsFlashcards.put("easeFactor", Column("easeFactor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlashcards.put("intervalDays", Column("intervalDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlashcards.put("repetitions", Column("repetitions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlashcards.put("lapses", Column("lapses", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlashcards.put("totalReviews", Column("totalReviews", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlashcards.put("dueAtMillis", Column("dueAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // lastReviewedAtMillis is expected to allow NULL, for cards that have never been reviewed.
        _columnsFlashcards.put("lastReviewedAtMillis", Column("lastReviewedAtMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlashcards.put("createdAt", Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFlashcards: MutableSet<ForeignKey> = mutableSetOf()
        _foreignKeysFlashcards.add(ForeignKey("subjects", "CASCADE", "NO ACTION",
            listOf("subjectId"), listOf("id")))
        _foreignKeysFlashcards.add(ForeignKey("chapters", "SET NULL", "NO ACTION",
            listOf("chapterId"), listOf("id")))
        val _indicesFlashcards: MutableSet<Index> = mutableSetOf()
        _indicesFlashcards.add(Index("index_flashcards_subjectId", false, listOf("subjectId"),
            listOf("ASC")))
        _indicesFlashcards.add(Index("index_flashcards_chapterId", false, listOf("chapterId"),
            listOf("ASC")))
        _indicesFlashcards.add(Index("index_flashcards_dueAtMillis", false, listOf("dueAtMillis"),
            listOf("ASC")))
        val _infoFlashcards: TableInfo = TableInfo("flashcards", _columnsFlashcards,
            _foreignKeysFlashcards, _indicesFlashcards)
        val _existingFlashcards: TableInfo = read(connection, "flashcards")
        if (!_infoFlashcards.equals(_existingFlashcards)) {
          return ValidationResult(false, """
              |flashcards(com.meltaza.studymate.data.local.entity.FlashcardEntity).
              | Expected:
              |""".trimMargin() + _infoFlashcards + """
              |
              | Found:
              |""".trimMargin() + _existingFlashcards)
        }
        // distraction_events expects three columns, no foreign keys and one index on atMillis.
        val _columnsDistractionEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDistractionEvents.put("id", Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDistractionEvents.put("packageName", Column("packageName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDistractionEvents.put("atMillis", Column("atMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDistractionEvents: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesDistractionEvents: MutableSet<Index> = mutableSetOf()
        // The non-unique atMillis index allows many events to share the same timestamp.
        _indicesDistractionEvents.add(Index("index_distraction_events_atMillis", false,
            listOf("atMillis"), listOf("ASC")))
        val _infoDistractionEvents: TableInfo = TableInfo("distraction_events",
            _columnsDistractionEvents, _foreignKeysDistractionEvents, _indicesDistractionEvents)
        val _existingDistractionEvents: TableInfo = read(connection, "distraction_events")
        if (!_infoDistractionEvents.equals(_existingDistractionEvents)) {
          return ValidationResult(false, """
              |distraction_events(com.meltaza.studymate.data.local.entity.DistractionEventEntity).
              | Expected:
              |""".trimMargin() + _infoDistractionEvents + """
              |
              | Found:
              |""".trimMargin() + _existingDistractionEvents)
        }
        // Reached only when all ten tables matched. A null message marks the schema as valid, and
        // Room then goes on to onOpen.
        return ValidationResult(true, null)
      }
    }
    // Room keeps this delegate and drives it through the open lifecycle described above.
    return _openDelegate
  }

  /**
   * Sets up change tracking. Writes to any table listed here notify the observers of queries that
   * read that table.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because the schema has no FTS shadow tables and no views that depend on
    // tables.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The list must name every entity table. A table left out would never trigger re-runs of
    // observed queries that read it.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "subjects", "chapters",
        "study_sessions", "user_settings", "exams", "revision_schedules", "challenges", "sync_meta",
        "flashcards", "distraction_events")
  }

  /**
   * Deletes all rows from the ten tables but keeps the tables themselves and room_master_table, so
   * the schema and its identity hash stay as they are.
   */
  public override fun clearAllTables() {
    // true tells performClear that the tables being cleared take part in foreign key relations.
    // The table names are the same ten as everywhere else in this class.
    super.performClear(true, "subjects", "chapters", "study_sessions", "user_settings", "exams",
        "revision_schedules", "challenges", "sync_meta", "flashcards", "distraction_events")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs. Room uses this to
   * check that every required converter was given to the database, failing when one is missing
   * rather than on first use of the DAO.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(SubjectDao::class, SubjectDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChapterDao::class, ChapterDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(StudySessionDao::class, StudySessionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserSettingsDao::class, UserSettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExamDao::class, ExamDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RevisionScheduleDao::class, RevisionScheduleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChallengeDao::class, ChallengeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SyncMetaDao::class, SyncMetaDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FlashcardDao::class, FlashcardDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DistractionDao::class, DistractionDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so the returned set is empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so Room has no automatic steps between schema versions here. Opening an
   * older file at version 9 depends on Migration objects the builder receives, or on a destructive
   * fallback that goes through dropAllTables and createAllTables.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazy value, so repeated calls return the same DAO instance for the
   * lifetime of this database object.
   */
  public override fun subjectDao(): SubjectDao = _subjectDao.value

  public override fun chapterDao(): ChapterDao = _chapterDao.value

  public override fun studySessionDao(): StudySessionDao = _studySessionDao.value

  public override fun userSettingsDao(): UserSettingsDao = _userSettingsDao.value

  public override fun examDao(): ExamDao = _examDao.value

  public override fun revisionScheduleDao(): RevisionScheduleDao = _revisionScheduleDao.value

  public override fun challengeDao(): ChallengeDao = _challengeDao.value

  public override fun syncMetaDao(): SyncMetaDao = _syncMetaDao.value

  public override fun flashcardDao(): FlashcardDao = _flashcardDao.value

  /**
   * As with the other accessors, the first call builds DistractionDao_Impl and later calls reuse
   * it.
   */
  public override fun distractionDao(): DistractionDao = _distractionDao.value
}
