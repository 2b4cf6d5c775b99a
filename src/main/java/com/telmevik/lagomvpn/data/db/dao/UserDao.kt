/*
 * Declares Room access to the user table, read as one row through LIMIT 1 either once or as a
 * Flow, plus a replace that swaps the stored user in one transaction.
 */
package com.telmevik.lagomvpn.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.telmevik.lagomvpn.data.db.entity.UserEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {

    @Insert
    suspend fun insert(user: UserEntity)

    @Query("SELECT * FROM user LIMIT 1")
    suspend fun get(): UserEntity?

    @Query("SELECT * FROM user LIMIT 1")
    fun observe(): Flow<UserEntity?>

    @Query("DELETE FROM user")
    suspend fun delete()

    // Keeps a single stored user: clears the table, then inserts the new one.
    @Transaction
    suspend fun replace(newUser: UserEntity) {
        // Clearing first means the plain insert, which aborts on an existing id, cannot collide
        // with the old row.
        delete()
        insert(newUser)
    }
}
