/*
 * Room query declarations for the server table: bulk insert that overwrites conflicting rows, a
 * one-shot read, a live Flow of all rows, a full delete, and a whole-list swap.
 */
package com.telmevik.lagomvpn.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.telmevik.lagomvpn.data.db.entity.ServerEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface ServerDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(servers: List<ServerEntity>)

    @Query("SELECT * FROM server")
    suspend fun getAll(): List<ServerEntity>

    @Query("SELECT * FROM server")
    fun observe(): Flow<List<ServerEntity>>

    @Query("DELETE FROM server")
    suspend fun deleteAll()

    @Transaction
    suspend fun updateAll(newServers: List<ServerEntity>) {
        // Deleting first means servers missing from newServers are dropped, and an empty list
        // leaves the table empty.
        deleteAll()
        insertAll(newServers)
    }
}
