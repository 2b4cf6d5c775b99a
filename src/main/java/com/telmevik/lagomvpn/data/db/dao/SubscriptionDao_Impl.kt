/*
 * Implements SubscriptionDao with raw SQL over Room connections. insert binds all thirteen fields
 * through a reusable adapter. get and observe run the same LIMIT 1 SELECT and map the first row,
 * or return null when the table is empty; observe reruns it through createFlow whenever the
 * subscription table changes. replace runs the interface's delete-then-insert body in one
 * transaction, and updateRenew rewrites one flag. Booleans are stored as the integers 1 or 0 and
 * read back by comparing with 0.
 */
package com.telmevik.lagomvpn.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.telmevik.lagomvpn.data.db.entity.SubscriptionEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class SubscriptionDao_Impl(
  __db: RoomDatabase,
) : SubscriptionDao {
  private val __db: RoomDatabase

  /**
   * Created once and reused by every insert call to turn a SubscriptionEntity into one INSERT OR
   * ABORT row.
   */
  private val __insertAdapterOfSubscriptionEntity: EntityInsertAdapter<SubscriptionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSubscriptionEntity = object : EntityInsertAdapter<SubscriptionEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `subscription` (`id`,`monthlyDataLimit`,`dataUsage`,`expiresOn`,`isExpired`,`renew`,`isGracePeriod`,`tariffId`,`tariffName`,`tariffDescription`,`isPaid`,`isPro`,`isActive`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 13 follow the column list in createQuery, so a new column must be added to
      // both in the same place.
      protected override fun bind(statement: SQLiteStatement, entity: SubscriptionEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.monthlyDataLimit)
        statement.bindLong(3, entity.dataUsage)
        statement.bindText(4, entity.expiresOn)
        // Each Boolean is stored as an INTEGER: true binds 1 and false binds 0, so isExpired =
        // true writes 1 into parameter 5.
        val _tmp: Int = if (entity.isExpired) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmp_1: Int = if (entity.renew) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isGracePeriod) 1 else 0
        statement.bindLong(7, _tmp_2.toLong())
        statement.bindText(8, entity.tariffId)
        statement.bindText(9, entity.tariffName)
        statement.bindText(10, entity.tariffDescription)
        val _tmp_3: Int = if (entity.isPaid) 1 else 0
        statement.bindLong(11, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.isPro) 1 else 0
        statement.bindLong(12, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.isActive) 1 else 0
        statement.bindLong(13, _tmp_5.toLong())
      }
    }
  }

  /**
   * Writable and in its own transaction. An aborted insert surfaces as an exception from this
   * call.
   */
  public override suspend fun insert(entity: SubscriptionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSubscriptionEntity.insert(_connection, entity)
  }

  /**
   * Runs the default body, delete then insert, in one transaction. Afterwards the table holds only
   * the new row, and if the insert throws, the rollback restores the deleted row.
   */
  public override suspend fun replace(newEntity: SubscriptionEntity): Unit = performInTransactionSuspending(__db) {
    super@SubscriptionDao_Impl.replace(newEntity)
  }

  public override suspend fun get(): SubscriptionEntity? {
    val _sql: String = "SELECT `subscription`.`id` AS `id`, `subscription`.`monthlyDataLimit` AS `monthlyDataLimit`, `subscription`.`dataUsage` AS `dataUsage`, `subscription`.`expiresOn` AS `expiresOn`, `subscription`.`isExpired` AS `isExpired`, `subscription`.`renew` AS `renew`, `subscription`.`isGracePeriod` AS `isGracePeriod`, `subscription`.`tariffId` AS `tariffId`, `subscription`.`tariffName` AS `tariffName`, `subscription`.`tariffDescription` AS `tariffDescription`, `subscription`.`isPaid` AS `isPaid`, `subscription`.`isPro` AS `isPro`, `subscription`.`isActive` AS `isActive` FROM subscription LIMIT 1"
    // Read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // These fixed positions match the order of the explicit SELECT column list, and the bind
        // order in the insert adapter uses the same sequence.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfMonthlyDataLimit: Int = 1
        val _columnIndexOfDataUsage: Int = 2
        val _columnIndexOfExpiresOn: Int = 3
        val _columnIndexOfIsExpired: Int = 4
        val _columnIndexOfRenew: Int = 5
        val _columnIndexOfIsGracePeriod: Int = 6
        val _columnIndexOfTariffId: Int = 7
        val _columnIndexOfTariffName: Int = 8
        val _columnIndexOfTariffDescription: Int = 9
        val _columnIndexOfIsPaid: Int = 10
        val _columnIndexOfIsPro: Int = 11
        val _columnIndexOfIsActive: Int = 12
        val _result: SubscriptionEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpMonthlyDataLimit: Long
          _tmpMonthlyDataLimit = _stmt.getLong(_columnIndexOfMonthlyDataLimit)
          val _tmpDataUsage: Long
          _tmpDataUsage = _stmt.getLong(_columnIndexOfDataUsage)
          val _tmpExpiresOn: String
          _tmpExpiresOn = _stmt.getText(_columnIndexOfExpiresOn)
          val _tmpIsExpired: Boolean
          val _tmp: Int
          // Read as Long, narrowed to Int, then compared with 0, so a stored 1 reads as true and a
          // stored 0 as false.
          _tmp = _stmt.getLong(_columnIndexOfIsExpired).toInt()
          _tmpIsExpired = _tmp != 0
          val _tmpRenew: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfRenew).toInt()
          _tmpRenew = _tmp_1 != 0
          val _tmpIsGracePeriod: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsGracePeriod).toInt()
          _tmpIsGracePeriod = _tmp_2 != 0
          val _tmpTariffId: String
          _tmpTariffId = _stmt.getText(_columnIndexOfTariffId)
          val _tmpTariffName: String
          _tmpTariffName = _stmt.getText(_columnIndexOfTariffName)
          val _tmpTariffDescription: String
          _tmpTariffDescription = _stmt.getText(_columnIndexOfTariffDescription)
          val _tmpIsPaid: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPaid).toInt()
          _tmpIsPaid = _tmp_3 != 0
          val _tmpIsPro: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsPro).toInt()
          _tmpIsPro = _tmp_4 != 0
          val _tmpIsActive: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_5 != 0
          // Arguments are positional and must follow the constructor's parameter order of
          // SubscriptionEntity.
          _result = SubscriptionEntity(_tmpId,_tmpMonthlyDataLimit,_tmpDataUsage,_tmpExpiresOn,_tmpIsExpired,_tmpRenew,_tmpIsGracePeriod,_tmpTariffId,_tmpTariffName,_tmpTariffDescription,_tmpIsPaid,_tmpIsPro,_tmpIsActive)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observe(): Flow<SubscriptionEntity?> {
    val _sql: String = "SELECT `subscription`.`id` AS `id`, `subscription`.`monthlyDataLimit` AS `monthlyDataLimit`, `subscription`.`dataUsage` AS `dataUsage`, `subscription`.`expiresOn` AS `expiresOn`, `subscription`.`isExpired` AS `isExpired`, `subscription`.`renew` AS `renew`, `subscription`.`isGracePeriod` AS `isGracePeriod`, `subscription`.`tariffId` AS `tariffId`, `subscription`.`tariffName` AS `tariffName`, `subscription`.`tariffDescription` AS `tariffDescription`, `subscription`.`isPaid` AS `isPaid`, `subscription`.`isPro` AS `isPro`, `subscription`.`isActive` AS `isActive` FROM subscription LIMIT 1"
    // Same mapping as get, but rerun and emitted again each time the subscription table is
    // invalidated. Collectors receive null while the table is empty and the entity once a row
    // exists.
    return createFlow(__db, false, arrayOf("subscription")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = 0
        val _columnIndexOfMonthlyDataLimit: Int = 1
        val _columnIndexOfDataUsage: Int = 2
        val _columnIndexOfExpiresOn: Int = 3
        val _columnIndexOfIsExpired: Int = 4
        val _columnIndexOfRenew: Int = 5
        val _columnIndexOfIsGracePeriod: Int = 6
        val _columnIndexOfTariffId: Int = 7
        val _columnIndexOfTariffName: Int = 8
        val _columnIndexOfTariffDescription: Int = 9
        val _columnIndexOfIsPaid: Int = 10
        val _columnIndexOfIsPro: Int = 11
        val _columnIndexOfIsActive: Int = 12
        val _result: SubscriptionEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpMonthlyDataLimit: Long
          _tmpMonthlyDataLimit = _stmt.getLong(_columnIndexOfMonthlyDataLimit)
          val _tmpDataUsage: Long
          _tmpDataUsage = _stmt.getLong(_columnIndexOfDataUsage)
          val _tmpExpiresOn: String
          _tmpExpiresOn = _stmt.getText(_columnIndexOfExpiresOn)
          val _tmpIsExpired: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsExpired).toInt()
          _tmpIsExpired = _tmp != 0
          val _tmpRenew: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfRenew).toInt()
          _tmpRenew = _tmp_1 != 0
          val _tmpIsGracePeriod: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsGracePeriod).toInt()
          _tmpIsGracePeriod = _tmp_2 != 0
          val _tmpTariffId: String
          _tmpTariffId = _stmt.getText(_columnIndexOfTariffId)
          val _tmpTariffName: String
          _tmpTariffName = _stmt.getText(_columnIndexOfTariffName)
          val _tmpTariffDescription: String
          _tmpTariffDescription = _stmt.getText(_columnIndexOfTariffDescription)
          val _tmpIsPaid: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsPaid).toInt()
          _tmpIsPaid = _tmp_3 != 0
          val _tmpIsPro: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsPro).toInt()
          _tmpIsPro = _tmp_4 != 0
          val _tmpIsActive: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_5 != 0
          _result = SubscriptionEntity(_tmpId,_tmpMonthlyDataLimit,_tmpDataUsage,_tmpExpiresOn,_tmpIsExpired,_tmpRenew,_tmpIsGracePeriod,_tmpTariffId,_tmpTariffName,_tmpTariffDescription,_tmpIsPaid,_tmpIsPro,_tmpIsActive)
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
   * Removes every row, not only the one get returns. replace calls this before inserting.
   */
  public override suspend fun delete(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM subscription"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun updateRenew(renew: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE subscription SET renew = ? WHERE id = (SELECT id FROM subscription LIMIT 1)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // renew is bound as 1 or 0, the same encoding the insert adapter uses.
      val _tmp: Int = if (renew) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because the only conversion needed, Boolean to integer and back, is done inline above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
