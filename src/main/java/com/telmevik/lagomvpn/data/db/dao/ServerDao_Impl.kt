/*
 * Implements ServerDao by running raw SQL on Room's connections. Writes go through
 * performSuspending with a writable transaction, and getAll goes through a read-only call. observe
 * wraps the same SELECT in createFlow, keyed to the server table, so it re-queries when that table
 * changes. updateAll reuses the interface's default body inside one transaction. Rows map to
 * ServerEntity by fixed column position, and access is the only nullable column.
 */
package com.telmevik.lagomvpn.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.telmevik.lagomvpn.data.db.entity.ServerEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ServerDao_Impl(
  __db: RoomDatabase,
) : ServerDao {
  private val __db: RoomDatabase

  /**
   * Built once per instance and reused by every insertAll call to bind each entity's four fields
   * into the INSERT statement.
   */
  private val __insertAdapterOfServerEntity: EntityInsertAdapter<ServerEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfServerEntity = object : EntityInsertAdapter<ServerEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `server` (`id`,`configJson`,`remarks`,`access`) VALUES (?,?,?,?)"

      // Parameter positions 1 to 4 follow the column list in createQuery. Reordering one without
      // the other would store fields in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: ServerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.configJson)
        statement.bindText(3, entity.remarks)
        val _tmpAccess: String? = entity.access
        // access is nullable, so a null value needs an explicit bindNull instead of bindText.
        if (_tmpAccess == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAccess)
        }
      }
    }
  }

  /**
   * Writable and in a transaction, so the whole list is written as one unit and an exception part
   * way rolls back the rows already inserted.
   */
  public override suspend fun insertAll(servers: List<ServerEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfServerEntity.insert(_connection, servers)
  }

  /**
   * Runs the interface's default body, deleteAll then insertAll, inside one transaction. If
   * insertAll throws, the delete is rolled back too and the old servers stay.
   */
  public override suspend fun updateAll(newServers: List<ServerEntity>): Unit = performInTransactionSuspending(__db) {
    super@ServerDao_Impl.updateAll(newServers)
  }

  public override suspend fun getAll(): List<ServerEntity> {
    val _sql: String = "SELECT `server`.`id` AS `id`, `server`.`configJson` AS `configJson`, `server`.`remarks` AS `remarks`, `server`.`access` AS `access` FROM server"
    // Read-only and outside a transaction. Returns an empty list when the table has no rows.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are fixed instead of looked up by name, because the SELECT names the columns in
        // exactly this order.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfConfigJson: Int = 1
        val _columnIndexOfRemarks: Int = 2
        val _columnIndexOfAccess: Int = 3
        val _result: MutableList<ServerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ServerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpConfigJson: String
          _tmpConfigJson = _stmt.getText(_columnIndexOfConfigJson)
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          val _tmpAccess: String?
          if (_stmt.isNull(_columnIndexOfAccess)) {
            _tmpAccess = null
          } else {
            _tmpAccess = _stmt.getText(_columnIndexOfAccess)
          }
          _item = ServerEntity(_tmpId,_tmpConfigJson,_tmpRemarks,_tmpAccess)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even if mapping a row throws.
        _stmt.close()
      }
    }
  }

  public override fun observe(): Flow<List<ServerEntity>> {
    val _sql: String = "SELECT `server`.`id` AS `id`, `server`.`configJson` AS `configJson`, `server`.`remarks` AS `remarks`, `server`.`access` AS `access` FROM server"
    // The table list tells Room to rerun this block and emit a fresh list whenever the server
    // table is invalidated, starting with the current contents.
    return createFlow(__db, false, arrayOf("server")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = 0
        val _columnIndexOfConfigJson: Int = 1
        val _columnIndexOfRemarks: Int = 2
        val _columnIndexOfAccess: Int = 3
        val _result: MutableList<ServerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ServerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpConfigJson: String
          _tmpConfigJson = _stmt.getText(_columnIndexOfConfigJson)
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          val _tmpAccess: String?
          if (_stmt.isNull(_columnIndexOfAccess)) {
            _tmpAccess = null
          } else {
            _tmpAccess = _stmt.getText(_columnIndexOfAccess)
          }
          _item = ServerEntity(_tmpId,_tmpConfigJson,_tmpRemarks,_tmpAccess)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM server"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // One step executes the DELETE, which produces no rows.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because every column is bound and read as plain text, so no type converter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
