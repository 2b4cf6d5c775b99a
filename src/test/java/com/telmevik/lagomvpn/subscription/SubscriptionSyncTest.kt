/*
 * Checks LoadConfigsUseCase against the test backend. A refresh stores the subscription and server
 * list in Room and emits them, and invalidate with waitForPro picks up a tariff changed on the
 * backend. A failed refresh falls back to cached data, marked stale. loaded reads observe() until
 * a Success matches a predicate, so each check waits on the emitted result rather than on the
 * refresh call.
 */
package com.telmevik.lagomvpn.subscription

import android.app.Application
import com.telmevik.lagomvpn.data.db.AppDatabase
import com.telmevik.lagomvpn.subscription.domain.LoadConfigsResult
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.vpn_gate.ServerSubscriptionAccess
import feature.payment.domain.TariffCatalog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The subscription sync that the app reads (LoadConfigsUseCase) against the backend stand-in, into Room. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriptionSyncTest {
    @get:Rule
    val app = AppKoin()
    /**
     * Lazy so the use case is taken from Koin after the rule has started the graph.
     */
    private val sync by lazy { get<LoadConfigsUseCase>(LoadConfigsUseCase::class.java) }

    /**
     * Returns the first Success whose data passes until, skipping other results, and fails if none
     * arrives within 15 seconds.
     */
    private fun loaded(until: (LoadConfigsResult) -> Boolean = { true }) = runBlocking {
        withTimeout(15_000) {
            sync.observe().first { it is CallResult.Success && until(it.data) }.let { (it as CallResult.Success).data }
        }
    }

    @Test
    fun refreshStoresSubscriptionAndServersAndInvalidateWaitsForPro() = runBlocking {
        sync.refresh(forceRemote = true)
        val free = loaded()
        assertFalse(free.subscription.tariff.isPro)
        // The free user gets two FREE servers in this order and three PRO ones, five in all,
        // matching the five rows in serverDao.
        assertEquals(listOf("Netherlands", "Germany"), free.serversList.filter { it.config.access == ServerSubscriptionAccess.FREE }.map { it.name })
        assertEquals(3, free.serversList.count { it.config.access == ServerSubscriptionAccess.PRO })
        val config = free.serversList.first().config
        assertTrue(config.fullConfigJson.contains("\"outbounds\""))
        // The server config carries the backend user's vlessId as its userId.
        assertEquals(app.user.vlessId, config.userId)
        val db = get<AppDatabase>(AppDatabase::class.java)
        assertEquals(app.user.sub!!.id, db.subscriptionDao().get()!!.id)
        assertEquals(5, db.serverDao().getAll().size)

        app.user.sub!!.tariffId = TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT
        sync.invalidate(waitForPro = true)
        // Waits for data that is Pro and has no server still marked PRO access; all five servers
        // remain.
        val pro = loaded { it.subscription.tariff.isPro && it.serversList.none { s -> s.config.access == ServerSubscriptionAccess.PRO } }
        assertEquals(5, pro.serversList.size)
        assertTrue(db.subscriptionDao().get()!!.isPro)
    }

    @Test
    fun failedSyncShowsAnErrorOnlyWhileNothingIsCached() = runBlocking {
        sync.refresh(forceRemote = true)
        assertFalse(loaded().isStale)

        app.backend.stop()
        // With the backend stopped this refresh fails, yet the cached subscription is still
        // emitted as a Success, flagged isStale.
        sync.refresh(forceRemote = true)
        val stale = loaded()
        assertTrue(stale.isStale)
        assertEquals(app.user.sub!!.id, stale.subscription.subscription.id)

        get<AppDatabase>(AppDatabase::class.java).subscriptionDao().delete()
        // Once the cached subscription is deleted, observe emits something other than Success, and
        // it must be an Error.
        assertTrue(withTimeout(5_000) { sync.observe().first { it !is CallResult.Success } } is CallResult.Error)
    }
}
