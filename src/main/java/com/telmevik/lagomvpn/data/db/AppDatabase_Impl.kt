package com.telmevik.lagomvpn.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.telmevik.lagomvpn.data.db.dao.ServerDao
import com.telmevik.lagomvpn.data.db.dao.ServerDao_Impl
import com.telmevik.lagomvpn.data.db.dao.SubscriptionDao
import com.telmevik.lagomvpn.data.db.dao.SubscriptionDao_Impl
import com.telmevik.lagomvpn.data.db.dao.UserDao
import com.telmevik.lagomvpn.data.db.dao.UserDao_Impl

import javax.`annotation`.processing.Generated
import kotlin.Lazy
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _serverDao: Lazy<ServerDao> = lazy {
    ServerDao_Impl(this)
  }

  private val _userDao: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  private val _subscriptionDao: Lazy<SubscriptionDao> = lazy {
    SubscriptionDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "3462a21b72ab0d0e6ae36c6e3b7387d7", "057f153cbd74fbcfe98f322280d92457") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `server` (`id` TEXT NOT NULL, `configJson` TEXT NOT NULL, `remarks` TEXT NOT NULL, `access` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` TEXT NOT NULL, `username` TEXT, `tgId` INTEGER, `deviceId` TEXT, `email` TEXT, `referralLink` TEXT, `cohortGroup` TEXT, `referer` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `subscription` (`id` TEXT NOT NULL, `monthlyDataLimit` INTEGER NOT NULL, `dataUsage` INTEGER NOT NULL, `expiresOn` TEXT NOT NULL, `isExpired` INTEGER NOT NULL, `renew` INTEGER NOT NULL, `isGracePeriod` INTEGER NOT NULL, `tariffId` TEXT NOT NULL, `tariffName` TEXT NOT NULL, `tariffDescription` TEXT NOT NULL, `isPaid` INTEGER NOT NULL, `isPro` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3462a21b72ab0d0e6ae36c6e3b7387d7')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `server`")
        connection.execSQL("DROP TABLE IF EXISTS `user`")
        connection.execSQL("DROP TABLE IF EXISTS `subscription`")
      }

      public override fun onCreate(connection: SQLiteConnection): Unit = Unit

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit = Unit

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsServer: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsServer.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServer.put("configJson", TableInfo.Column("configJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServer.put("remarks", TableInfo.Column("remarks", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServer.put("access", TableInfo.Column("access", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysServer: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesServer: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoServer: TableInfo = TableInfo("server", _columnsServer, _foreignKeysServer, _indicesServer)
        val _existingServer: TableInfo = read(connection, "server")
        if (!_infoServer.equals(_existingServer)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |server(com.telmevik.lagomvpn.data.db.entity.ServerEntity).
              | Expected:
              |""".trimMargin() + _infoServer + """
              |
              | Found:
              |""".trimMargin() + _existingServer)
        }
        val _columnsUser: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUser.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("username", TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("tgId", TableInfo.Column("tgId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("deviceId", TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("email", TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("referralLink", TableInfo.Column("referralLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("cohortGroup", TableInfo.Column("cohortGroup", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUser.put("referer", TableInfo.Column("referer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUser: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUser: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUser: TableInfo = TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser)
        val _existingUser: TableInfo = read(connection, "user")
        if (!_infoUser.equals(_existingUser)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user(com.telmevik.lagomvpn.data.db.entity.UserEntity).
              | Expected:
              |""".trimMargin() + _infoUser + """
              |
              | Found:
              |""".trimMargin() + _existingUser)
        }
        val _columnsSubscription: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSubscription.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscription.put("monthlyDataLimit", TableInfo.Column("monthlyDataLimit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscription.put("dataUsage", TableInfo.Column("dataUsage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscription.put("expiresOn", TableInfo.Column("expiresOn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscription.put("isExpired", TableInfo.Column("isExpired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscription.put("renew", TableInfo.Column("renew", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscription.put("isGracePeriod", TableInfo.Column("isGracePeriod", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscription.put("tariffId", TableInfo.Column("tariffId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscription.put("tariffName", TableInfo.Column("tariffName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscription.put("tariffDescription", TableInfo.Column("tariffDescription", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscription.put("isPaid", TableInfo.Column("isPaid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscription.put("isPro", TableInfo.Column("isPro", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSubscription.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSubscription: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSubscription: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSubscription: TableInfo = TableInfo("subscription", _columnsSubscription,
            _foreignKeysSubscription, _indicesSubscription)
        val _existingSubscription: TableInfo = read(connection, "subscription")
        if (!_infoSubscription.equals(_existingSubscription)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |subscription(com.telmevik.lagomvpn.data.db.entity.SubscriptionEntity).
              | Expected:
              |""".trimMargin() + _infoSubscription + """
              |
              | Found:
              |""".trimMargin() + _existingSubscription)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "server", "user", "subscription")
  }

  public override fun clearAllTables() {
    super.performClear(false, "server", "user", "subscription")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ServerDao::class, ServerDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SubscriptionDao::class, SubscriptionDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun serverDao(): ServerDao = _serverDao.value

  public override fun userDao(): UserDao = _userDao.value

  public override fun subscriptionDao(): SubscriptionDao = _subscriptionDao.value
}
