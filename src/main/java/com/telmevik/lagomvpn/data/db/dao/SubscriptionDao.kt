/*
 * Room query declarations for the subscription table, used as holding one row: insert fails on
 * conflict, get and observe read the first row or null, replace swaps the row in one transaction,
 * and updateRenew changes the renew flag in place.
 */
package com.telmevik.lagomvpn.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.telmevik.lagomvpn.data.db.entity.SubscriptionEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface SubscriptionDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entity: SubscriptionEntity)

    @Query("SELECT * FROM subscription LIMIT 1")
    suspend fun get(): SubscriptionEntity?

    @Query("SELECT * FROM subscription LIMIT 1")
    fun observe(): Flow<SubscriptionEntity?>

    @Query("DELETE FROM subscription")
    suspend fun delete()

    @Transaction
    suspend fun replace(newEntity: SubscriptionEntity) {
        delete()
        insert(newEntity)
    }

    @Query("UPDATE subscription SET renew = :renew WHERE id = (SELECT id FROM subscription LIMIT 1)")
    suspend fun updateRenew(renew: Boolean)
}
