package com.meltaza.studymate.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.meltaza.studymate.data.local.entity.ChallengeEntity

import javax.`annotation`.processing.Generated

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ChallengeDao_Impl(
  __db: RoomDatabase,
) : ChallengeDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfChallengeEntity: EntityInsertAdapter<ChallengeEntity>

  private val __insertAdapterOfChallengeEntity_1: EntityInsertAdapter<ChallengeEntity>

  private val __updateAdapterOfChallengeEntity: EntityDeleteOrUpdateAdapter<ChallengeEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfChallengeEntity = object : EntityInsertAdapter<ChallengeEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `challenges` (`id`,`title`,`description`,`targetType`,`targetValue`,`currentValue`,`durationDays`,`startDateMillis`,`isCompleted`,`rewardXp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChallengeEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.targetType)
        statement.bindLong(5, entity.targetValue.toLong())
        statement.bindLong(6, entity.currentValue.toLong())
        statement.bindLong(7, entity.durationDays.toLong())
        statement.bindLong(8, entity.startDateMillis)
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.rewardXp.toLong())
      }
    }
    this.__insertAdapterOfChallengeEntity_1 = object : EntityInsertAdapter<ChallengeEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `challenges` (`id`,`title`,`description`,`targetType`,`targetValue`,`currentValue`,`durationDays`,`startDateMillis`,`isCompleted`,`rewardXp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChallengeEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.targetType)
        statement.bindLong(5, entity.targetValue.toLong())
        statement.bindLong(6, entity.currentValue.toLong())
        statement.bindLong(7, entity.durationDays.toLong())
        statement.bindLong(8, entity.startDateMillis)
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.rewardXp.toLong())
      }
    }
    this.__updateAdapterOfChallengeEntity = object : EntityDeleteOrUpdateAdapter<ChallengeEntity>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `challenges` SET `id` = ?,`title` = ?,`description` = ?,`targetType` = ?,`targetValue` = ?,`currentValue` = ?,`durationDays` = ?,`startDateMillis` = ?,`isCompleted` = ?,`rewardXp` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ChallengeEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.targetType)
        statement.bindLong(5, entity.targetValue.toLong())
        statement.bindLong(6, entity.currentValue.toLong())
        statement.bindLong(7, entity.durationDays.toLong())
        statement.bindLong(8, entity.startDateMillis)
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.rewardXp.toLong())
        statement.bindLong(11, entity.id)
      }
    }
  }

  public override fun getAllChallenges(): Flow<List<ChallengeEntity>> {
    val _sql: String = "SELECT * FROM challenges ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("challenges")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: ArrayList<ChallengeEntity> = ArrayList<ChallengeEntity>()
        while (_stmt.step()) {
          val _item: ChallengeEntity
          _item = __entityStatementConverter_comMeltazaStudymateDataLocalEntityChallengeEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertChallenge(challenge: ChallengeEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfChallengeEntity.insertAndReturnId(_connection, challenge)
    _result
  }

  public override suspend fun updateChallenge(challenge: ChallengeEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfChallengeEntity.handle(_connection, challenge)
  }

  public override suspend fun insertAll(challenges: List<ChallengeEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChallengeEntity_1.insert(_connection, challenges)
  }

  public override suspend fun deleteAllChallenges() {
    val _sql: String = "DELETE FROM challenges"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteChallenge(id: Long) {
    val _sql: String = "DELETE FROM challenges WHERE id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  private fun __entityStatementConverter_comMeltazaStudymateDataLocalEntityChallengeEntity(statement: SQLiteStatement): ChallengeEntity {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(statement, "title")
    val _columnIndexOfDescription: Int = getColumnIndexOrThrow(statement, "description")
    val _columnIndexOfTargetType: Int = getColumnIndexOrThrow(statement, "targetType")
    val _columnIndexOfTargetValue: Int = getColumnIndexOrThrow(statement, "targetValue")
    val _columnIndexOfCurrentValue: Int = getColumnIndexOrThrow(statement, "currentValue")
    val _columnIndexOfDurationDays: Int = getColumnIndexOrThrow(statement, "durationDays")
    val _columnIndexOfStartDateMillis: Int = getColumnIndexOrThrow(statement, "startDateMillis")
    val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(statement, "isCompleted")
    val _columnIndexOfRewardXp: Int = getColumnIndexOrThrow(statement, "rewardXp")
    val _tmpId: Long
    _tmpId = statement.getLong(_columnIndexOfId)
    val _tmpTitle: String
    _tmpTitle = statement.getText(_columnIndexOfTitle)
    val _tmpDescription: String
    _tmpDescription = statement.getText(_columnIndexOfDescription)
    val _tmpTargetType: String
    _tmpTargetType = statement.getText(_columnIndexOfTargetType)
    val _tmpTargetValue: Int
    _tmpTargetValue = statement.getLong(_columnIndexOfTargetValue).toInt()
    val _tmpCurrentValue: Int
    _tmpCurrentValue = statement.getLong(_columnIndexOfCurrentValue).toInt()
    val _tmpDurationDays: Int
    _tmpDurationDays = statement.getLong(_columnIndexOfDurationDays).toInt()
    val _tmpStartDateMillis: Long
    _tmpStartDateMillis = statement.getLong(_columnIndexOfStartDateMillis)
    val _tmpIsCompleted: Boolean
    _tmpIsCompleted = statement.getLong(_columnIndexOfIsCompleted).toInt() != 0
    val _tmpRewardXp: Int
    _tmpRewardXp = statement.getLong(_columnIndexOfRewardXp).toInt()
    return ChallengeEntity(_tmpId,_tmpTitle,_tmpDescription,_tmpTargetType,_tmpTargetValue,_tmpCurrentValue,_tmpDurationDays,_tmpStartDateMillis,_tmpIsCompleted,_tmpRewardXp)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
