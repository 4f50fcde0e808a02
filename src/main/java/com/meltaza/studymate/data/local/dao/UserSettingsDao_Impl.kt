/*
 * Stores and reads a single settings record in the `user_settings` table through Room. Writes go
 * through one insert adapter built in `init`; its `INSERT OR REPLACE` statement binds all fourteen
 * entity fields by position. Reads always ask for the row with `id = 1`. `getUserSettings` wraps
 * that query in a Flow that runs again whenever Room sees `user_settings` change.
 * `getUserSettingsSync` runs the same query once and returns. Booleans are kept in the database as
 * integers 1 and 0 and turned back into booleans when read.
 */
package com.meltaza.studymate.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.meltaza.studymate.data.local.entity.UserSettingsEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class UserSettingsDao_Impl(
  __db: RoomDatabase,
) : UserSettingsDao {
  /**
   * Database handle shared by every query and by the insert adapter; it is set once in `init`
   * before any method can run.
   */
  private val __db: RoomDatabase

  /**
   * Holds the prepared-statement template and binding logic that `insertOrUpdateSettings` reuses
   * for each write.
   */
  private val __insertAdapterOfUserSettingsEntity: EntityInsertAdapter<UserSettingsEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfUserSettingsEntity = object : EntityInsertAdapter<UserSettingsEntity>() {
      // With `OR REPLACE`, a new row that clashes with an existing row on a unique or primary key
      // deletes the old row first, so saving the same id twice leaves one row holding the newer
      // values.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user_settings` (`id`,`userName`,`dailyPageGoal`,`dailyMinutesGoal`,`weeklyPageGoal`,`themeMode`,`studyReminderEnabled`,`dailyGoalReminderEnabled`,`streakReminderEnabled`,`geminiApiKey`,`hasCompletedOnboarding`,`reminderHour`,`isAppBlockingEnabled`,`blockedPackagesCsv`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes start at 1 and must follow the column order in `createQuery`. Adding
      // or reordering a column means changing both places together, or values land in the wrong
      // column.
      protected override fun bind(statement: SQLiteStatement, entity: UserSettingsEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.userName)
        statement.bindLong(3, entity.dailyPageGoal.toLong())
        statement.bindLong(4, entity.dailyMinutesGoal.toLong())
        statement.bindLong(5, entity.weeklyPageGoal.toLong())
        statement.bindText(6, entity.themeMode)
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false; the
        // readers below turn any nonzero value back into true.
        val _tmp: Int = if (entity.studyReminderEnabled) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmp_1: Int = if (entity.dailyGoalReminderEnabled) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.streakReminderEnabled) 1 else 0
        statement.bindLong(9, _tmp_2.toLong())
        statement.bindText(10, entity.geminiApiKey)
        val _tmp_3: Int = if (entity.hasCompletedOnboarding) 1 else 0
        statement.bindLong(11, _tmp_3.toLong())
        statement.bindLong(12, entity.reminderHour.toLong())
        val _tmp_4: Int = if (entity.isAppBlockingEnabled) 1 else 0
        statement.bindLong(13, _tmp_4.toLong())
        statement.bindText(14, entity.blockedPackagesCsv)
      }
    }
  }

  /**
   * The second and third arguments open a writable connection and wrap the insert in a
   * transaction, so a failed bind or insert leaves the table as it was.
   */
  public override suspend fun insertOrUpdateSettings(settings: UserSettingsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserSettingsEntity.insert(_connection, settings)
  }

  public override fun getUserSettings(): Flow<UserSettingsEntity?> {
    // Only the row with id 1 is ever read. A settings entity saved under id 2 would still be
    // written, but neither reader would return it.
    val _sql: String = "SELECT * FROM user_settings WHERE id = 1 LIMIT 1"
    // Room watches the listed table. After any write to `user_settings`, including
    // `insertOrUpdateSettings` and `deleteAllSettings`, the block runs again and the Flow emits
    // the new result, which may be null.
    return createFlow(__db, false, arrayOf("user_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The `finally` below closes the statement even if a column lookup or read throws partway
      // through.
      try {
        // Indexes are found by name rather than assumed from `SELECT *` order. A missing column
        // throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfDailyPageGoal: Int = getColumnIndexOrThrow(_stmt, "dailyPageGoal")
        val _columnIndexOfDailyMinutesGoal: Int = getColumnIndexOrThrow(_stmt, "dailyMinutesGoal")
        val _columnIndexOfWeeklyPageGoal: Int = getColumnIndexOrThrow(_stmt, "weeklyPageGoal")
        val _columnIndexOfThemeMode: Int = getColumnIndexOrThrow(_stmt, "themeMode")
        val _columnIndexOfStudyReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "studyReminderEnabled")
        val _columnIndexOfDailyGoalReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "dailyGoalReminderEnabled")
        val _columnIndexOfStreakReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "streakReminderEnabled")
        val _columnIndexOfGeminiApiKey: Int = getColumnIndexOrThrow(_stmt, "geminiApiKey")
        val _columnIndexOfHasCompletedOnboarding: Int = getColumnIndexOrThrow(_stmt, "hasCompletedOnboarding")
        val _columnIndexOfReminderHour: Int = getColumnIndexOrThrow(_stmt, "reminderHour")
        val _columnIndexOfIsAppBlockingEnabled: Int = getColumnIndexOrThrow(_stmt, "isAppBlockingEnabled")
        val _columnIndexOfBlockedPackagesCsv: Int = getColumnIndexOrThrow(_stmt, "blockedPackagesCsv")
        val _result: UserSettingsEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // Integers are read as Long and narrowed with `toInt()`, which keeps only the low 32
          // bits; a stored 4294967297 would come back as 1.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpDailyPageGoal: Int
          _tmpDailyPageGoal = _stmt.getLong(_columnIndexOfDailyPageGoal).toInt()
          val _tmpDailyMinutesGoal: Int
          _tmpDailyMinutesGoal = _stmt.getLong(_columnIndexOfDailyMinutesGoal).toInt()
          val _tmpWeeklyPageGoal: Int
          _tmpWeeklyPageGoal = _stmt.getLong(_columnIndexOfWeeklyPageGoal).toInt()
          val _tmpThemeMode: String
          _tmpThemeMode = _stmt.getText(_columnIndexOfThemeMode)
          val _tmpStudyReminderEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfStudyReminderEnabled).toInt()
          // Any nonzero stored value counts as true, so 1, 2 and -1 all become true and only 0
          // becomes false.
          _tmpStudyReminderEnabled = _tmp != 0
          val _tmpDailyGoalReminderEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDailyGoalReminderEnabled).toInt()
          _tmpDailyGoalReminderEnabled = _tmp_1 != 0
          val _tmpStreakReminderEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfStreakReminderEnabled).toInt()
          _tmpStreakReminderEnabled = _tmp_2 != 0
          val _tmpGeminiApiKey: String
          _tmpGeminiApiKey = _stmt.getText(_columnIndexOfGeminiApiKey)
          val _tmpHasCompletedOnboarding: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfHasCompletedOnboarding).toInt()
          _tmpHasCompletedOnboarding = _tmp_3 != 0
          val _tmpReminderHour: Int
          _tmpReminderHour = _stmt.getLong(_columnIndexOfReminderHour).toInt()
          val _tmpIsAppBlockingEnabled: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsAppBlockingEnabled).toInt()
          _tmpIsAppBlockingEnabled = _tmp_4 != 0
          val _tmpBlockedPackagesCsv: String
          _tmpBlockedPackagesCsv = _stmt.getText(_columnIndexOfBlockedPackagesCsv)
          // Arguments are positional and must match the entity constructor's parameter order,
          // which here matches the insert column order.
          _result = UserSettingsEntity(_tmpId,_tmpUserName,_tmpDailyPageGoal,_tmpDailyMinutesGoal,_tmpWeeklyPageGoal,_tmpThemeMode,_tmpStudyReminderEnabled,_tmpDailyGoalReminderEnabled,_tmpStreakReminderEnabled,_tmpGeminiApiKey,_tmpHasCompletedOnboarding,_tmpReminderHour,_tmpIsAppBlockingEnabled,_tmpBlockedPackagesCsv)
        } else {
          // An empty table, or one without an id 1 row, gives null instead of throwing, so callers
          // must handle the case where no settings exist yet.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Does the same query and row mapping as `getUserSettings`, but runs once, suspends until done
   * and does not watch for later changes.
   */
  public override suspend fun getUserSettingsSync(): UserSettingsEntity? {
    val _sql: String = "SELECT * FROM user_settings WHERE id = 1 LIMIT 1"
    // Opened read-only with no transaction, since it only runs a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfDailyPageGoal: Int = getColumnIndexOrThrow(_stmt, "dailyPageGoal")
        val _columnIndexOfDailyMinutesGoal: Int = getColumnIndexOrThrow(_stmt, "dailyMinutesGoal")
        val _columnIndexOfWeeklyPageGoal: Int = getColumnIndexOrThrow(_stmt, "weeklyPageGoal")
        val _columnIndexOfThemeMode: Int = getColumnIndexOrThrow(_stmt, "themeMode")
        val _columnIndexOfStudyReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "studyReminderEnabled")
        val _columnIndexOfDailyGoalReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "dailyGoalReminderEnabled")
        val _columnIndexOfStreakReminderEnabled: Int = getColumnIndexOrThrow(_stmt, "streakReminderEnabled")
        val _columnIndexOfGeminiApiKey: Int = getColumnIndexOrThrow(_stmt, "geminiApiKey")
        val _columnIndexOfHasCompletedOnboarding: Int = getColumnIndexOrThrow(_stmt, "hasCompletedOnboarding")
        val _columnIndexOfReminderHour: Int = getColumnIndexOrThrow(_stmt, "reminderHour")
        val _columnIndexOfIsAppBlockingEnabled: Int = getColumnIndexOrThrow(_stmt, "isAppBlockingEnabled")
        val _columnIndexOfBlockedPackagesCsv: Int = getColumnIndexOrThrow(_stmt, "blockedPackagesCsv")
        val _result: UserSettingsEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpDailyPageGoal: Int
          _tmpDailyPageGoal = _stmt.getLong(_columnIndexOfDailyPageGoal).toInt()
          val _tmpDailyMinutesGoal: Int
          _tmpDailyMinutesGoal = _stmt.getLong(_columnIndexOfDailyMinutesGoal).toInt()
          val _tmpWeeklyPageGoal: Int
          _tmpWeeklyPageGoal = _stmt.getLong(_columnIndexOfWeeklyPageGoal).toInt()
          val _tmpThemeMode: String
          _tmpThemeMode = _stmt.getText(_columnIndexOfThemeMode)
          val _tmpStudyReminderEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfStudyReminderEnabled).toInt()
          _tmpStudyReminderEnabled = _tmp != 0
          val _tmpDailyGoalReminderEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDailyGoalReminderEnabled).toInt()
          _tmpDailyGoalReminderEnabled = _tmp_1 != 0
          val _tmpStreakReminderEnabled: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfStreakReminderEnabled).toInt()
          _tmpStreakReminderEnabled = _tmp_2 != 0
          val _tmpGeminiApiKey: String
          _tmpGeminiApiKey = _stmt.getText(_columnIndexOfGeminiApiKey)
          val _tmpHasCompletedOnboarding: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfHasCompletedOnboarding).toInt()
          _tmpHasCompletedOnboarding = _tmp_3 != 0
          val _tmpReminderHour: Int
          _tmpReminderHour = _stmt.getLong(_columnIndexOfReminderHour).toInt()
          val _tmpIsAppBlockingEnabled: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsAppBlockingEnabled).toInt()
          _tmpIsAppBlockingEnabled = _tmp_4 != 0
          val _tmpBlockedPackagesCsv: String
          _tmpBlockedPackagesCsv = _stmt.getText(_columnIndexOfBlockedPackagesCsv)
          _result = UserSettingsEntity(_tmpId,_tmpUserName,_tmpDailyPageGoal,_tmpDailyMinutesGoal,_tmpWeeklyPageGoal,_tmpThemeMode,_tmpStudyReminderEnabled,_tmpDailyGoalReminderEnabled,_tmpStreakReminderEnabled,_tmpGeminiApiKey,_tmpHasCompletedOnboarding,_tmpReminderHour,_tmpIsAppBlockingEnabled,_tmpBlockedPackagesCsv)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in the table, whatever its id, and returns how many rows were removed.
   */
  public override suspend fun deleteAllSettings(): Int {
    val _sql: String = "DELETE FROM user_settings"
    // Runs on a writable connection inside a transaction, like the insert.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One `step()` is enough for a DELETE, because it returns no rows to loop over.
        _stmt.step()
        // Reads SQLite's change count for the statement that just ran, so an already empty table
        // returns 0.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every mapped field is an Int, String or Boolean, which this
     * code binds and reads directly without any type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
