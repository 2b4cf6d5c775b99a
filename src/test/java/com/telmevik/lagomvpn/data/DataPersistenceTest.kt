/*
 * Checks that data outlives its writer under Robolectric: Room rows written through the DAOs are
 * read back after the database is closed and reopened, a user row round-trips through the User
 * model, a hand-built version 3 SQLite file opens through the migration with its subscription
 * intact, and onboarding preferences reach a fresh store instance.
 */
package com.telmevik.lagomvpn.data

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.telmevik.lagomvpn.data.db.AppDatabase
import com.telmevik.lagomvpn.data.db.entity.ServerEntity
import com.telmevik.lagomvpn.data.db.entity.SubscriptionEntity
import com.telmevik.lagomvpn.data.db.entity.UserEntity
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.data.prefs.PaymentInProgressType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataPersistenceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Shared expected row; 5L shl 30 is a limit of 5368709120. The false in seventh place has no
     * column in the version 3 table, so the migration test expects it to come out false.
     */
    private fun subscription(renew: Boolean) = SubscriptionEntity(
        "s1", 5L shl 30, 1024L, "2030-01-31T00:00:00", false, renew, false,
        "t1", "Free", "", false, false, true,
    )

    @Test
    fun roomRowsAreReadBackThroughTheGeneratedDaosAfterReopening() = runBlocking {
        val user = UserEntity("u2", "name", 42L, "device-1", "a@b.c", null, null, null)
        val servers = listOf(ServerEntity("a", "{}", "Amsterdam", "FREE"), ServerEntity("b", "{}", "Berlin", null))
        AppDatabase.create(context).apply {
            // The throwaway u1 is written before u2; the assertion below expects get() to return
            // u2.
            userDao().replace(UserEntity("u1", null, null, null, null, null, null, null))
            userDao().replace(user)
            // Likewise the "old" server must be gone after the second updateAll, since getAll is
            // compared with exactly the two new servers.
            serverDao().updateAll(listOf(ServerEntity("old", "{}", "Old", null)))
            serverDao().updateAll(servers)
            subscriptionDao().replace(subscription(renew = true))
            // updateRenew changes the stored flag, which is why the reopened row is compared with
            // subscription(renew = false).
            subscriptionDao().updateRenew(false)
            // Closing first makes the next create(context) read from the database file.
            close()
        }

        val db = AppDatabase.create(context)
        assertEquals(user, db.userDao().get())
        assertEquals(servers, db.serverDao().getAll().sortedBy { it.id })
        assertEquals(subscription(renew = false), db.subscriptionDao().get())
        db.close()
    }

    @Test
    fun aUserReadFromItsRowIsWrittenBackWithItsCohortAndReferer() = runBlocking {
        val row = UserEntity("u3", "name", 42L, "device-1", "a@b.c", "https://x/invite/u3", "B", "friend")
        val db = AppDatabase.create(context)
        db.userDao().replace(row)
        // Reads the row into User and writes toEntity() back over it; equality with row shows
        // referral link, cohort group and referer survive the model.
        db.userDao().replace(User(db.userDao().get()!!).toEntity())
        assertEquals(row, db.userDao().get())
        db.close()
    }

    @Test
    fun version3DatabaseKeepsItsSubscriptionThroughTheMigration() = runBlocking {
        // Parent directories are created because the databases directory may not exist in a fresh
        // test context.
        val file = context.getDatabasePath("lagom.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE `server` (`id` TEXT NOT NULL, `configJson` TEXT NOT NULL, `remarks` TEXT NOT NULL, `access` TEXT, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `user` (`id` TEXT NOT NULL, `username` TEXT, `tgId` INTEGER, `deviceId` TEXT, `email` TEXT, `referralLink` TEXT, `cohortGroup` TEXT, `referer` TEXT, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `subscription` (`id` TEXT NOT NULL, `monthlyDataLimit` INTEGER NOT NULL, `dataUsage` INTEGER NOT NULL, `expiresOn` TEXT NOT NULL, `isExpired` INTEGER NOT NULL, `renew` INTEGER NOT NULL, `tariffId` TEXT NOT NULL, `tariffName` TEXT NOT NULL, `tariffDescription` TEXT NOT NULL, `isPaid` INTEGER NOT NULL, `isPro` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // Booleans are stored as 0/1 integers; renew is 1, so the expected row is
            // subscription(renew = true).
            execSQL("INSERT INTO subscription VALUES ('s1', ${5L shl 30}, 1024, '2030-01-31T00:00:00', 0, 1, 't1', 'Free', '', 0, 0, 1)")
            // Sets SQLite's user_version, which Room reads to choose the migrations to run from
            // version 3.
            version = 3
            close()
        }

        val db = AppDatabase.create(context)
        assertEquals(subscription(renew = true), db.subscriptionDao().get())
        db.close()
    }

    @Test
    fun onboardingStoreKeepsItsValuesForTheNextInstance() = runBlocking {
        // Relative to what is stored: the store's DataStore lives as long as the test JVM.
        val store = OnboardingPrefsStore(context)
        val opens = store.opensCount
        store.incrementOpensCount()
        store.incrementOpensCount()
        // opens + 2 is the count after the two increments above.
        store.scheduleRateUsForNextSession(opens + 2)
        store.setPaymentInProgress(PaymentInProgressType.GRACE_PERIOD)

        // A new instance must read the stored values, not anything held by the first object.
        val next = OnboardingPrefsStore(context)
        assertEquals(opens + 2, next.opensCount)
        assertEquals(opens + 2, next.rateUsPendingFromOpenCount)
        assertEquals(PaymentInProgressType.GRACE_PERIOD, next.paymentInProgress)
        next.clearRateUsSchedule()
        next.clearPaymentInProgress()
        // A third instance shows the clear reached storage.
        assertNull(OnboardingPrefsStore(context).rateUsPendingFromOpenCount)
    }
}
