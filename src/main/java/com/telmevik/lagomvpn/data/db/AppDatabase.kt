/*
 * Room database over the server, user and subscription tables at schema version 4, opened through
 * create. Version 3 databases upgrade in place via MIGRATION_3_4, while versions with no migration
 * path are wiped and recreated, losing their stored rows.
 */
package com.telmevik.lagomvpn.data.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.telmevik.lagomvpn.data.db.dao.ServerDao
import com.telmevik.lagomvpn.data.db.dao.SubscriptionDao
import com.telmevik.lagomvpn.data.db.dao.UserDao
import com.telmevik.lagomvpn.data.db.entity.ServerEntity
import com.telmevik.lagomvpn.data.db.entity.SubscriptionEntity
import com.telmevik.lagomvpn.data.db.entity.UserEntity

/**
 * Raising version needs a new Migration in create, or else the destructive fallback clears
 * existing data.
 */
@Database(
    entities = [ServerEntity::class, UserEntity::class, SubscriptionEntity::class],
    version = 4,
    exportSchema = true,
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun serverDao(): ServerDao
    abstract fun userDao(): UserDao
    abstract fun subscriptionDao(): SubscriptionDao

    companion object {
        private const val DB_NAME = "lagom.db"

        fun create(context: Context): AppDatabase = Room.databaseBuilder(
            context = context,
            klass = AppDatabase::class.java,
            name = DB_NAME,
        ).addMigrations(MIGRATION_3_4).fallbackToDestructiveMigration(true).build()

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The DEFAULT 0 lets SQLite add a NOT NULL column to a table that already has
                // rows, so existing subscriptions read as not in a grace period.
                db.execSQL(
                    "ALTER TABLE subscription ADD COLUMN isGracePeriod INTEGER NOT NULL DEFAULT 0",
                )
            }
        }
    }
}
