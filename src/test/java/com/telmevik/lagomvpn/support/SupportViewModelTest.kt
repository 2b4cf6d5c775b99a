/*
 * Tests the support screen's view model and email draft builder, both resolved from the
 * BillingTestApp graph. The state test sets the selected region through RegionPreferencesStore. It
 * sets the tariff through the signed-in user's subscription plus a forced config refresh, and
 * after each change idles until viewState shows it. The draft test checks the body before sign-in,
 * then after sign-in and a new address in SupportContactStore.
 */
package com.telmevik.lagomvpn.support

import android.app.Application
import backend.Sub
import com.telmevik.lagomvpn.billing.BillingTestApp
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.data.prefs.SupportContactStore
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.support.usecase.BuildSupportEmailDraftUseCase
import com.telmevik.lagomvpn.support.usecase.SupportEmailDraft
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

/** The support screen's view model and email draft in the app's graph (supportModule), the backend stand-in behind. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupportViewModelTest {
    /**
     * JUnit makes a new instance for every test, so each test builds its own app graph, and
     * tearDown stops it.
     */
    private val app = BillingTestApp()

    @After
    fun tearDown() = app.stop()

    @Test
    fun stateFollowsTheStoredRegionAndTheTariff() {
        val regions = app.get<RegionPreferencesStore>()
        runBlocking { regions.setSelectedRegionCode(null) } // no region known yet: not RU
        val viewModel = app.get<SupportViewModel>()
        // idleUntil(5) reports whether the condition came true in time, so a timeout fails the
        // assertion instead of hanging.
        assertTrue(app.idleUntil(5) { viewModel.viewState.value == SupportState(isPro = false, isRuRegion = false) })

        runBlocking { regions.setSelectedRegionCode("ru") }
        // Setting the subscription on the signed-in user changes only what the backend reports.
        // The forced remote refresh below is what brings the PRO tariff into the app before isPro
        // can turn true.
        app.signIn().sub = Sub("s1", TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT, Instant.parse("2030-01-31T12:00:00Z"))
        runBlocking { app.get<LoadConfigsUseCase>().refresh(forceRemote = true) }
        assertTrue(app.idleUntil(5) { viewModel.viewState.value == SupportState(isPro = true, isRuRegion = true) })

        runBlocking { regions.setSelectedRegionCode("de") }
        // Only the region flag is checked here: another region code must drop isRuRegion while the
        // PRO tariff stays.
        assertTrue(app.idleUntil(5) { !viewModel.viewState.value.isRuRegion })
    }

    @Test
    fun emailDraftCarriesVersionUserAndDeviceToTheCurrentSupportAddress() = runBlocking {
        // The use case is invoked at each assertion, so each draft reads the user and support
        // contact current at that moment.
        val draft = app.get<BuildSupportEmailDraftUseCase>()
        // Before sign-in the User ID line is left empty while the version and device lines are
        // already filled.
        assertEquals(SupportEmailDraft("support@mail.example",
            "\n\n---\nApp version: 0.20-mobile (131)\nUser ID: \nDevice ID: device-1"), draft())

        val user = app.signIn()
        assertTrue(app.idleUntil(5) { app.get<VpnConfigRepository>().userFlow.value != null }) // the stored user, as Room hands it on
        // The next draft must go to this new address and now also carry the signed-in user's id.
        app.get<SupportContactStore>().update("help@example.com")
        assertEquals(SupportEmailDraft("help@example.com",
            "\n\n---\nApp version: 0.20-mobile (131)\nUser ID: ${user.id}\nDevice ID: device-1"), draft())
    }
}
