/*
 * Checks MainViewModel on a restored session, with tokens saved before the view model is created.
 * It syncs two FREE servers with full configs and three PRO locations, selects the first free
 * server and provisions the subscription. Room then holds the same server names and a non-PRO
 * subscription. The month sheet is checked too: never shown to the one-day trial cohort, and shown
 * once to a free cohort user.
 */
package com.telmevik.lagomvpn.main

import android.app.Application
import backend.issueTokens
import backend.newUser
import com.telmevik.lagomvpn.billing.BillingTestApp
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.data.db.AppDatabase
import com.telmevik.lagomvpn.promo.di.promoModule
import com.telmevik.lagomvpn.reports.di.reportsModule
import com.telmevik.lagomvpn.vpn_gate.ServerSubscriptionAccess.FREE
import com.telmevik.lagomvpn.vpn_gate.ServerSubscriptionAccess.PRO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The main screen's view model, on a restored session, syncs the configs from the backend stand-in into Room. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainConfigSyncTest {
    private val app = BillingTestApp().also { loadKoinModules(listOf(promoModule, reportsModule)) }

    @After fun tearDown() = app.stop()

    /**
     * Created once per test instance, before any view model, so every sync sees the same account.
     */
    private val user = app.backend.newUser(email = "a@b.com")

    /** The view model of a restored session, once its sync has landed. */
    private fun syncedViewModel(): MainViewModel {
        app.backend.issueTokens(user).let { (access, refresh) -> app.get<TokenStorage>().saveTokens(access, refresh) }
        // Five servers are the two free ones plus the three PRO locations, so reaching five means
        // the sync has landed.
        return app.get<MainViewModel>().also { vm -> assertTrue(app.idleUntil { vm.viewState.value.servers.size == 5 }) }
    }

    @Test
    fun aRestoredSessionProvisionsAndShowsTheFreeServersAndTheProLocations() {
        val vm = syncedViewModel()
        val state = vm.viewState.value
        assertEquals(listOf("Netherlands", "Germany"), state.servers.filter { it.config.access == FREE }.map { it.name })
        assertTrue(state.servers.filter { it.config.access == FREE }.all { "\"127.0.0.1\"" in it.config.fullConfigJson })
        assertEquals(listOf("Finland", "United States", "Japan"), state.servers.filter { it.config.access == PRO }.map { it.name })
        assertEquals("Netherlands", state.selectedServer?.name)
        assertEquals(user.sub!!.id, state.subscriptionInfo!!.subscription.id)  // provisioned by the sync
        assertEquals("free", vm.sub)

        val db = app.get<AppDatabase>()
        assertEquals(state.servers.map { it.name }.toSet(), runBlocking { db.serverDao().getAll() }.map { it.remarks }.toSet())
        assertEquals(false, runBlocking { db.subscriptionDao().get() }!!.isPro)
    }

    @Test
    fun theMonthSheetShowsOnceForASignedInFreeCohortUserAndNeverForTheOneDayTrialCohort() {
        val vm = syncedViewModel()
        // With { false }, idleUntil just runs its full 2 s of looper time, giving any delayed
        // sheet the chance to appear.
        vm.checkAndShowMonthBottomSheet(true, false, true, true, false, isOneDayTrialCohort = true)
        app.idleUntil(2) { false }
        assertEquals(DialogState.Hidden, vm.currentDialogState.value)

        vm.checkAndShowMonthBottomSheet(true, false, true, true, false, false)
        assertTrue(app.idleUntil(2) { vm.currentDialogState.value == DialogState.MonthTrafficSheet("5") })
        vm.hideMonthBottomSheet()
        // After hideMonthBottomSheet the same call shows nothing, so the sheet is recorded as
        // already shown.
        vm.checkAndShowMonthBottomSheet(true, false, true, true, false, false)
        app.idleUntil(2) { false }
        assertEquals(DialogState.Hidden, vm.currentDialogState.value)
    }
}
