/*
 * Implements UserDao on a RoomDatabase by running SQLite statements on the connection Room passes
 * to each block. Writes go through one insert adapter that binds a UserEntity's eight fields to
 * positional parameters. get and observe share the same SELECT and the same row-to-entity mapping:
 * get reads once as a suspend call, and observe returns a Flow that queries again when the user
 * table changes. replace wraps the interface's delete-then-insert body in a Room transaction, so
 * both steps commit or roll back together. Each prepared statement is closed in a finally block
 * before its connection block returns.
 */
package com.telmevik.lagomvpn.data.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.telmevik.lagomvpn.data.db.entity.UserEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL")
/**
 * Every operation goes through the database instance passed in here. No rows are cached, so each
 * call reads or writes the table afresh.
 */
public class UserDao_Impl(
    __db: RoomDatabase,
) : UserDao {
    private val __db: RoomDatabase

    /**
     * Built once in init so the INSERT text and the binding logic are shared by every insert call.
     */
    private val __insertAdapterOfUserEntity: EntityInsertAdapter<UserEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfUserEntity = object : EntityInsertAdapter<UserEntity>() {
            // The column order here fixes the parameter positions used in bind, with id at ?1 and
            // referer at ?8. OR ABORT makes a row with an existing id fail the statement instead
            // of replacing the old row.
            protected override fun createQuery(): String =
                "INSERT OR ABORT INTO `user` (`id`,`username`,`tgId`,`deviceId`,`email`,`referralLink`,`cohortGroup`,`referer`) VALUES (?,?,?,?,?,?,?,?)"

            // Parameters are 1-based. Each nullable field is checked before binding so that a
            // missing value becomes SQL NULL. For example, tgId = null binds NULL at position 3,
            // while tgId = 42 binds the integer 42 there.
            protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
                // id is a non-null String, so it is bound directly with no NULL branch.
                statement.bindText(1, entity.id)
                val _tmpUsername: String? = entity.username
                if (_tmpUsername == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmpUsername)
                }
                val _tmpTgId: Long? = entity.tgId
                if (_tmpTgId == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmpTgId)
                }
                val _tmpDeviceId: String? = entity.deviceId
                if (_tmpDeviceId == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpDeviceId)
                }
                val _tmpEmail: String? = entity.email
                if (_tmpEmail == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpEmail)
                }
                val _tmpReferralLink: String? = entity.referralLink
                if (_tmpReferralLink == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpReferralLink)
                }
                val _tmpCohortGroup: String? = entity.cohortGroup
                if (_tmpCohortGroup == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpCohortGroup)
                }
                val _tmpReferer: String? = entity.referer
                if (_tmpReferer == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmpReferer)
                }
            }
        }
    }

    /**
     * Runs with write access (isReadOnly false) inside a transaction (true). The adapter prepares
     * the INSERT, binds this entity and executes it once.
     */
    public override suspend fun insert(user: UserEntity): Unit = performSuspending(__db, false,
        true) { _connection ->
        __insertAdapterOfUserEntity.insert(_connection, user)
    }

    /**
     * The transaction opened here spans both steps. An exception from either one rolls it back, so
     * the old user survives a failed insert.
     */
    public override suspend fun replace(newUser: UserEntity): Unit = performInTransactionSuspending(__db)
        {
        // Runs UserDao's default body. Its delete and insert calls dispatch to this class's
        // overrides, so both execute while the transaction opened here is active.
        super@UserDao_Impl.replace(newUser)
    }

    public override suspend fun get(): UserEntity? {
        // The aliases fix the column order of the result, so indices 0 to 7 below line up with id
        // through referer.
        val _sql: String =
            "SELECT `user`.`id` AS `id`, `user`.`username` AS `username`, `user`.`tgId` AS `tgId`, `user`.`deviceId` AS `deviceId`, `user`.`email` AS `email`, `user`.`referralLink` AS `referralLink`, `user`.`cohortGroup` AS `cohortGroup`, `user`.`referer` AS `referer` FROM user LIMIT 1"
        // Runs read-only (true) and without a transaction (false).
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = 0
                val _columnIndexOfUsername: Int = 1
                val _columnIndexOfTgId: Int = 2
                val _columnIndexOfDeviceId: Int = 3
                val _columnIndexOfEmail: Int = 4
                val _columnIndexOfReferralLink: Int = 5
                val _columnIndexOfCohortGroup: Int = 6
                val _columnIndexOfReferer: Int = 7
                val _result: UserEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    // id is read without an isNull check because the entity field is non-null.
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpUsername: String?
                    if (_stmt.isNull(_columnIndexOfUsername)) {
                        _tmpUsername = null
                    } else {
                        _tmpUsername = _stmt.getText(_columnIndexOfUsername)
                    }
                    // The isNull check keeps NULL apart from 0, since getLong on a NULL column
                    // yields 0. A stored NULL tgId therefore comes back as null, not 0L.
                    val _tmpTgId: Long?
                    if (_stmt.isNull(_columnIndexOfTgId)) {
                        _tmpTgId = null
                    } else {
                        _tmpTgId = _stmt.getLong(_columnIndexOfTgId)
                    }
                    val _tmpDeviceId: String?
                    if (_stmt.isNull(_columnIndexOfDeviceId)) {
                        _tmpDeviceId = null
                    } else {
                        _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
                    }
                    val _tmpEmail: String?
                    if (_stmt.isNull(_columnIndexOfEmail)) {
                        _tmpEmail = null
                    } else {
                        _tmpEmail = _stmt.getText(_columnIndexOfEmail)
                    }
                    val _tmpReferralLink: String?
                    if (_stmt.isNull(_columnIndexOfReferralLink)) {
                        _tmpReferralLink = null
                    } else {
                        _tmpReferralLink = _stmt.getText(_columnIndexOfReferralLink)
                    }
                    val _tmpCohortGroup: String?
                    if (_stmt.isNull(_columnIndexOfCohortGroup)) {
                        _tmpCohortGroup = null
                    } else {
                        _tmpCohortGroup = _stmt.getText(_columnIndexOfCohortGroup)
                    }
                    val _tmpReferer: String?
                    if (_stmt.isNull(_columnIndexOfReferer)) {
                        _tmpReferer = null
                    } else {
                        _tmpReferer = _stmt.getText(_columnIndexOfReferer)
                    }
                    _result =
                        UserEntity(_tmpId,_tmpUsername,_tmpTgId,_tmpDeviceId,_tmpEmail,_tmpReferralLink,_tmpCohortGroup,_tmpReferer)
                } else {
                    _result = null
                }
                return@performSuspending _result
            } finally {
                // Closing in finally releases the statement even when one of the getters throws.
                _stmt.close()
            }
        }
    }

    public override fun observe(): Flow<UserEntity?> {
        val _sql: String =
            "SELECT `user`.`id` AS `id`, `user`.`username` AS `username`, `user`.`tgId` AS `tgId`, `user`.`deviceId` AS `deviceId`, `user`.`email` AS `email`, `user`.`referralLink` AS `referralLink`, `user`.`cohortGroup` AS `cohortGroup`, `user`.`referer` AS `referer` FROM user LIMIT 1"
        // createFlow runs this block again after each committed change to the user table, so a
        // later replace or delete emits the new row or null. The false argument means each run is
        // not wrapped in a transaction.
        return createFlow(__db, false, arrayOf("user")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = 0
                val _columnIndexOfUsername: Int = 1
                val _columnIndexOfTgId: Int = 2
                val _columnIndexOfDeviceId: Int = 3
                val _columnIndexOfEmail: Int = 4
                val _columnIndexOfReferralLink: Int = 5
                val _columnIndexOfCohortGroup: Int = 6
                val _columnIndexOfReferer: Int = 7
                val _result: UserEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpUsername: String?
                    if (_stmt.isNull(_columnIndexOfUsername)) {
                        _tmpUsername = null
                    } else {
                        _tmpUsername = _stmt.getText(_columnIndexOfUsername)
                    }
                    val _tmpTgId: Long?
                    if (_stmt.isNull(_columnIndexOfTgId)) {
                        _tmpTgId = null
                    } else {
                        _tmpTgId = _stmt.getLong(_columnIndexOfTgId)
                    }
                    val _tmpDeviceId: String?
                    if (_stmt.isNull(_columnIndexOfDeviceId)) {
                        _tmpDeviceId = null
                    } else {
                        _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
                    }
                    val _tmpEmail: String?
                    if (_stmt.isNull(_columnIndexOfEmail)) {
                        _tmpEmail = null
                    } else {
                        _tmpEmail = _stmt.getText(_columnIndexOfEmail)
                    }
                    val _tmpReferralLink: String?
                    if (_stmt.isNull(_columnIndexOfReferralLink)) {
                        _tmpReferralLink = null
                    } else {
                        _tmpReferralLink = _stmt.getText(_columnIndexOfReferralLink)
                    }
                    val _tmpCohortGroup: String?
                    if (_stmt.isNull(_columnIndexOfCohortGroup)) {
                        _tmpCohortGroup = null
                    } else {
                        _tmpCohortGroup = _stmt.getText(_columnIndexOfCohortGroup)
                    }
                    val _tmpReferer: String?
                    if (_stmt.isNull(_columnIndexOfReferer)) {
                        _tmpReferer = null
                    } else {
                        _tmpReferer = _stmt.getText(_columnIndexOfReferer)
                    }
                    _result =
                        UserEntity(_tmpId,_tmpUsername,_tmpTgId,_tmpDeviceId,_tmpEmail,_tmpReferralLink,_tmpCohortGroup,_tmpReferer)
                } else {
                    _result = null
                }
                // Each run emits a freshly built UserEntity or null, using the same mapping as
                // get.
                return@createFlow _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Runs with write access inside a transaction. On an empty table the DELETE simply affects no
     * rows.
     */
    public override suspend fun delete(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM user"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            // A single step executes the DELETE. It produces no result rows, so the return value
            // is not used.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        /**
         * The list is empty because every UserEntity field is a String or a Long that is stored
         * directly.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
