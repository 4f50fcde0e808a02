/*
 * Implements DistractionDao with direct Room calls. A prepared insert adapter is built once in
 * init, suspending writes run through performSuspending, and reads are exposed as Flows from
 * createFlow that re-run whenever distraction_events changes. Each statement binds its parameters
 * by 1-based index, is stepped, and is closed in a finally block even if stepping throws.
 */
package com.meltaza.studymate.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.meltaza.studymate.data.local.entity.DistractionEventEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class DistractionDao_Impl(
  __db: RoomDatabase,
) : DistractionDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDistractionEventEntity: EntityInsertAdapter<DistractionEventEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfDistractionEventEntity = object : EntityInsertAdapter<DistractionEventEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next autoincrement id. Any
      // other id is inserted as is, and OR ABORT makes a duplicate id throw.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `distraction_events` (`id`,`packageName`,`atMillis`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DistractionEventEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.packageName)
        statement.bindLong(3, entity.atMillis)
      }
    }
  }

  /**
   * The two flags mark the call as a write (not read-only) and run it inside a transaction.
   */
  public override suspend fun insert(event: DistractionEventEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDistractionEventEntity.insert(_connection, event)
  }

  public override fun countBetween(fromMillis: Long, toMillis: Long): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM distraction_events WHERE atMillis BETWEEN ? AND ?"
    // The table list tells Room which table's invalidation re-runs the query; the false flag means
    // the read is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("distraction_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fromMillis)
        _argIndex = 2
        _stmt.bindLong(_argIndex, toMillis)
        // COUNT(*) always yields one row, so the 0 branch is only a fallback; the Long result is
        // narrowed to Int.
        if (_stmt.step()) {
          val _result: Int
          _result = _stmt.getLong(0).toInt()
          _result
        } else  {
          0
        }
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun worstOffenderSince(fromMillis: Long): Flow<String?> {
    // trimMargin strips everything up to each '|', leaving blank leading and trailing lines that
    // SQLite ignores.
    val _sql: String = """
        |
        |        SELECT packageName FROM distraction_events
        |        WHERE atMillis >= ?
        |        GROUP BY packageName
        |        ORDER BY COUNT(*) DESC
        |        LIMIT 1
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("distraction_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fromMillis)
        // No row means no event since fromMillis, which the Flow emits as null.
        if (_stmt.step()) {
          val _result: String?
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getText(0)
          }
          _result
        } else  {
          null
        }
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun pruneBefore(beforeMillis: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM distraction_events WHERE atMillis < ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, beforeMillis)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM distraction_events"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because every bound column is a Long or String that SQLite handles without type
     * converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
