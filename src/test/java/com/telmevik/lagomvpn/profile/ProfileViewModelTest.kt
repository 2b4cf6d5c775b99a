/*
 * Drives ProfileViewModel end to end. It signs a user in on the test backend, gives that user a
 * renewing yearly Pro subscription, syncs configs, and then reads the view state built from them.
 * The order matters: the subscription is set on the backend before the awaited refresh, and the
 * view model is only resolved after that, so it starts from Pro data.
 */
package com.telmevik.lagomvpn.profile

import android.app.Application
import backend.GIB
import backend.Sub
import com.telmevik.lagomvpn.billing.BillingTestApp
import com.telmevik.lagomvpn.profile.di.profileModule
import com.telmevik.lagomvpn.subscription.domain.TrafficUsageInfo
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import feature.payment.domain.TariffCatalog
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The profile's user and Pro info from the backend stand-in, through ProfileViewModel from profileModule. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileViewModelTest {
    /**
     * BillingTestApp is started with profileModule added so ProfileViewModel can be resolved from
     * it, and tearDown stops it after each test.
     */
    private val app = BillingTestApp(profileModule)

    @After
    fun tearDown() = app.stop()

    @Test
    fun showsTheUserAndProRenewalAndTrafficUsed() {
        val user = app.signIn("pro@b.com")
        user.sub = Sub("s1", TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT, Instant.parse("2030-01-31T12:00:00Z"), renew = true, dataUsage = 5 * GIB / 2)
        // runBlocking makes the test wait until the refresh returns before the view model is
        // created.
        runBlocking { app.get<LoadConfigsUseCase>().refresh(forceRemote = true) }
        val viewModel = app.get<ProfileViewModel>()

        // viewState fills asynchronously, so idleUntil waits for isPro to turn true, and the
        // assertion fails if it never does.
        assertTrue(app.idleUntil { viewModel.viewState.value.isPro })
        val state = viewModel.viewState.value
        assertEquals("pro@b.com", state.displayMail)
        assertTrue(state.isAuthorized && state.canCancelSubscription)
        // The renewal date is shown as day.month.year, so 2030-01-31T12:00:00Z becomes 31.01.2030.
        assertEquals("31.01.2030", state.renewalDate)
        // The expected 2.5 is the dataUsage of 5 * GIB / 2 counted in GIB.
        assertEquals(TrafficUsageInfo(2.5, 1024.0), state.trafficUsageInfo)
        assertEquals(3, state.trafficUsage)
        assertEquals("paid", viewModel.getSub())
    }
}
