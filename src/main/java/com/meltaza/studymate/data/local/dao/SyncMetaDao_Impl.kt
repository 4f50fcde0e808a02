/*
 * Implements the sync metadata DAO on top of Room's statement API: each method prepares its SQL on
 * a connection, binds its arguments, steps the statement and turns rows into SyncMetaEntity
 * values. Writes run through performSuspending in write mode inside a transaction, and reads run
 * in read-only mode without one. Single-row lookups keep the first row and return null when
 * nothing matches, while dirtyOf collects every matching row. pendingCount is the only
 * non-suspending query; it returns a Flow that Room re-runs whenever the sync_meta table changes.
 * The upload-clean and tombstone deletes compare updatedAt so that an edit made during an upload
 * stays dirty.
 */
package com.meltaza.studymate.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.meltaza.studymate.data.local.entity.SyncMetaEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class SyncMetaDao_Impl(
  __db: RoomDatabase,
) : SyncMetaDao {
  private val db: RoomDatabase

  /**
   * Holds the prepared insert used by both upsert methods; it is built once in init so each call
   * only binds values.
   */
  private val __insertAdapterOfSyncMetaEntity: EntityInsertAdapter<SyncMetaEntity>
  init {
    this.db = __db
    // The statement uses INSERT OR REPLACE, so a row that clashes with the table's key or unique
    // constraints is deleted and the new row is written in its place.
    this.__insertAdapterOfSyncMetaEntity = object : EntityInsertAdapter<SyncMetaEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sync_meta` (`entityType`,`localId`,`syncId`,`updatedAt`,`isDirty`,`isDeleted`) VALUES (?,?,?,?,?,?)"

      // Bind positions start at 1 and must follow the column order in the INSERT text; swapping
      // two binds would store values in the wrong columns without any error.
      protected override fun bind(statement: SQLiteStatement, entity: SyncMetaEntity) {
        statement.bindText(1, entity.entityType)
        statement.bindLong(2, entity.localId)
        statement.bindText(3, entity.syncId)
        statement.bindLong(4, entity.updatedAt)
        // SQLite has no boolean type, so the flags are stored as 1 for true and 0 for false, which
        // is what the isDirty = 1 and isDeleted = 0 filters rely on.
        val _tmp: Int = if (entity.isDirty) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmp_1: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
      }
    }
  }

  /**
   * Runs in write mode inside a transaction (the false, true arguments), so the replace is applied
   * as one unit.
   */
  public override suspend fun upsert(meta: SyncMetaEntity): Unit = performSuspending(db, false, true) { _connection ->
    __insertAdapterOfSyncMetaEntity.insert(_connection, meta)
  }

  /**
   * The whole list is inserted in one transaction, so a failure part way rolls back every row; an
   * empty list writes nothing.
   */
  public override suspend fun upsertAll(meta: List<SyncMetaEntity>): Unit = performSuspending(db, false, true) { _connection ->
    __insertAdapterOfSyncMetaEntity.insert(_connection, meta)
  }

  public override suspend fun find(
    type: String,
    localId: Long,
  ): SyncMetaEntity? {
    val _sql: String = "SELECT * FROM sync_meta WHERE entityType = ? AND localId = ? LIMIT 1"
    // Read-only and outside a transaction (true, false), since the lookup changes nothing.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, type)
        _argIndex = 2
        _stmt.bindLong(_argIndex, localId)
        // Columns are looked up by name instead of position, so a change in table column order
        // does not break the mapping; a missing column throws instead of returning bad data.
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfSyncId: Int = getColumnIndexOrThrow(_stmt, "syncId")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfIsDirty: Int = getColumnIndexOrThrow(_stmt, "isDirty")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _result: SyncMetaEntity?
        if (_stmt.step()) {
          // Only the first row is read; with LIMIT 1 there is at most one anyway.
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpSyncId: String
          _tmpSyncId = _stmt.getText(_columnIndexOfSyncId)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpIsDirty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDirty).toInt()
          // Any non-zero stored value reads back as true, so a 1 written by the insert adapter
          // becomes isDirty = true.
          _tmpIsDirty = _tmp != 0
          val _tmpIsDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_1 != 0
          _result = SyncMetaEntity(_tmpEntityType,_tmpLocalId,_tmpSyncId,_tmpUpdatedAt,_tmpIsDirty,_tmpIsDeleted)
        } else {
          // No matching row gives null instead of throwing, so callers must handle an unknown
          // item.
          _result = null
        }
        _result
      } finally {
        // The statement is closed in finally so it is released even when mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Matches on syncId alone, so it can return a row of any entity type and a tombstone as well as
   * a live item.
   */
  public override suspend fun findBySyncId(syncId: String): SyncMetaEntity? {
    val _sql: String = "SELECT * FROM sync_meta WHERE syncId = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, syncId)
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfSyncId: Int = getColumnIndexOrThrow(_stmt, "syncId")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfIsDirty: Int = getColumnIndexOrThrow(_stmt, "isDirty")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _result: SyncMetaEntity?
        if (_stmt.step()) {
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpSyncId: String
          _tmpSyncId = _stmt.getText(_columnIndexOfSyncId)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpIsDirty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDirty).toInt()
          _tmpIsDirty = _tmp != 0
          val _tmpIsDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_1 != 0
          _result = SyncMetaEntity(_tmpEntityType,_tmpLocalId,_tmpSyncId,_tmpUpdatedAt,_tmpIsDirty,_tmpIsDeleted)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun localIdFor(type: String, syncId: String): Long? {
    // Rows with isDeleted = 1 are excluded, so a syncId whose item was deleted locally gives null
    // here even though findBySyncId still finds it.
    val _sql: String = "SELECT localId FROM sync_meta WHERE entityType = ? AND syncId = ? AND isDeleted = 0 LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, type)
        _argIndex = 2
        _stmt.bindText(_argIndex, syncId)
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun syncIdFor(
    type: String,
    localId: Long,
  ): String? {
    val _sql: String = "SELECT syncId FROM sync_meta WHERE entityType = ? AND localId = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, type)
        _argIndex = 2
        _stmt.bindLong(_argIndex, localId)
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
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
   * Tombstones are included when dirty, so callers get both pending edits and pending deletions
   * for the type.
   */
  public override suspend fun dirtyOf(type: String): List<SyncMetaEntity> {
    val _sql: String = "SELECT * FROM sync_meta WHERE entityType = ? AND isDirty = 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, type)
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfSyncId: Int = getColumnIndexOrThrow(_stmt, "syncId")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfIsDirty: Int = getColumnIndexOrThrow(_stmt, "isDirty")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _result: MutableList<SyncMetaEntity> = mutableListOf()
        // Steps through every row; with no dirty rows the loop never runs and an empty list is
        // returned.
        while (_stmt.step()) {
          val _item: SyncMetaEntity
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpSyncId: String
          _tmpSyncId = _stmt.getText(_columnIndexOfSyncId)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpIsDirty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDirty).toInt()
          _tmpIsDirty = _tmp != 0
          val _tmpIsDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_1 != 0
          _item = SyncMetaEntity(_tmpEntityType,_tmpLocalId,_tmpSyncId,_tmpUpdatedAt,_tmpIsDirty,_tmpIsDeleted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun pendingCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM sync_meta WHERE isDirty = 1"
    // createFlow watches sync_meta and re-runs the count after each write to that table, so the
    // value updates without polling.
    return createFlow(db, false, arrayOf("sync_meta")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // COUNT(*) always yields one row, so this branch only provides a fallback of 0.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears the dirty flag with no version check, unlike markUploadedVersionClean, so an edit made
   * after the last upload would be marked clean too.
   */
  public override suspend fun markClean(
    type: String,
    localId: Long,
  ): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE sync_meta SET isDirty = 0 WHERE entityType = ? AND localId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, type)
      _argIndex = 2
      _stmt.bindLong(_argIndex, localId)
      _stmt.step()
    }
  }

  /**
   * Example: an item is uploaded with updatedAt 1000, then edited locally so updatedAt becomes
   * 1200; calling this with uploadedAt 1000 matches no row and the item stays dirty for the next
   * pass.
   */
  public override suspend fun markUploadedVersionClean(
    type: String,
    localId: Long,
    uploadedAt: Long,
  ): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE sync_meta SET isDirty = 0 WHERE entityType = ? AND localId = ? AND updatedAt = ? AND isDeleted = 0"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, type)
      _argIndex = 2
      _stmt.bindLong(_argIndex, localId)
      _argIndex = 3
      _stmt.bindLong(_argIndex, uploadedAt)
      _stmt.step()
    }
  }

  /**
   * Same version check for deletions: the tombstone row is removed only if it was not rewritten
   * after the upload and isDeleted is still 1.
   */
  public override suspend fun deleteUploadedTombstone(
    type: String,
    localId: Long,
    uploadedAt: Long,
  ): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sync_meta WHERE entityType = ? AND localId = ? AND updatedAt = ? AND isDeleted = 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, type)
      _argIndex = 2
      _stmt.bindLong(_argIndex, localId)
      _argIndex = 3
      _stmt.bindLong(_argIndex, uploadedAt)
      _stmt.step()
    }
  }

  /**
   * Removes the row only when it is a tombstone; a live item's row with the same type and localId
   * is left alone.
   */
  public override suspend fun deleteTombstone(type: String, localId: Long): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sync_meta WHERE entityType = ? AND localId = ? AND isDeleted = 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, type)
      _argIndex = 2
      _stmt.bindLong(_argIndex, localId)
      _stmt.step()
    }
  }

  /**
   * Deletes the row whatever its flags, so the item loses its syncId and no longer appears in
   * dirtyOf or pendingCount.
   */
  public override suspend fun forget(
    type: String,
    localId: Long,
  ): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sync_meta WHERE entityType = ? AND localId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, type)
      _argIndex = 2
      _stmt.bindLong(_argIndex, localId)
      _stmt.step()
    }
  }

  /**
   * Empties the table, so pendingCount drops to 0 and every localIdFor and syncIdFor lookup
   * returns null afterwards.
   */
  public override suspend fun clearAll(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sync_meta"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Returns an empty list because every column maps to String, Long or Boolean directly, so no
   * type converters are involved.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
