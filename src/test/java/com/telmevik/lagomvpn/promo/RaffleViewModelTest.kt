/*
 * Exercises RaffleViewModel for the spring raffle against the test backend's raffle endpoints:
 * visiting the page, claiming the daily streak reward, and tapping tasks. Each view model comes
 * from Koin with the slug as a parameter. It is resolved only after metrics are on and configs
 * have synced, because the raffle base URL comes from the app's config. State changes arrive
 * through coroutines on the main looper, so awaitState drives that looper by hand and polls.
 */
package com.telmevik.lagomvpn.promo

import android.app.Application
import android.os.Looper
import com.telmevik.lagomvpn.promo.data.StreakDayStatus
import com.telmevik.lagomvpn.promo.di.promoModule
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskButtonStatus
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskType
import com.telmevik.lagomvpn.subscription.AppKoin
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import feature.payment.domain.TariffCatalog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent.get
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The raffle through the app's RaffleViewModel (promoModule) on the raffle base URL of the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RaffleViewModelTest {
    @get:Rule
    val app = AppKoin(promoModule)

    private fun raffle(): RaffleViewModel {
        app.activateMetrics()
        runBlocking { get<LoadConfigsUseCase>(LoadConfigsUseCase::class.java).refresh(forceRemote = true) }
        // parametersOf passes the raffle slug into the view model's Koin definition.
        return getKoin().get { parametersOf("spring") }
    }

    /**
     * Checks at most 200 times, idling the main looper and then sleeping 25 ms after each miss.
     * That is about five seconds of sleep in all before it fails with the last state in the
     * message.
     */
    private fun RaffleViewModel.awaitState(until: (RaffleState) -> Boolean): RaffleState {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until(currentViewState)) return currentViewState
            Thread.sleep(25)
        }
        throw AssertionError("raffle state never matched: $currentViewState")
    }

    @Test
    fun openingThePageCountsTheVisitAndTheDailyRewardIsClaimed() {
        val vm = raffle()
        vm.onPageAppear()
        val opened = vm.awaitState { !it.isInitialLoad }
        // A new user has day one claimable and no coins.
        assertEquals(StreakDayStatus.CLAIMABLE, opened.streakDays.first().status)
        assertEquals(0, opened.coins)
        assertFalse(opened.isRaffleFinished)

        vm.onStreakClaimClick()
        // Claiming day one gives 10 coins. The wait is keyed on that count, and only then is the
        // day checked as claimed.
        val claimed = vm.awaitState { it.coins == 10 }
        assertEquals(StreakDayStatus.CLAIMED, claimed.streakDays.first().status)
    }

    @Test
    fun taskTapClaimsItsCodeButBuyingProIsNeverClaimed() {
        val vm = raffle()
        // The Pro tariff is set on the backend after the view model exists and is then synced, so
        // onScreenResume has to pick up the new subscription.
        app.user.sub!!.tariffId = TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT
        runBlocking { get<LoadConfigsUseCase>(LoadConfigsUseCase::class.java).refresh(forceRemote = true) }
        vm.onScreenResume()
        vm.awaitState { !it.isInitialLoad }
        assertTrue(vm.currentViewState.hasProSubscription && vm.currentViewState.isProPaidAfterRaffleStart)

        vm.onTaskClick(GiveawayTaskType.SUBSCRIBE, GiveawayTaskButtonStatus.ACTIVE)
        // Both taps are made before any waiting. The BUY_PRO tap is expected to leave no task on
        // the backend.
        vm.onTaskClick(GiveawayTaskType.BUY_PRO, GiveawayTaskButtonStatus.ACTIVE)
        val state = vm.awaitState { it.taskButtonStatuses[GiveawayTaskType.SUBSCRIBE] == GiveawayTaskButtonStatus.SUCCESS }
        // The 50 coins and the single telegram entry show that the SUBSCRIBE tap was recorded
        // under the key telegram and that BUY_PRO added nothing.
        assertEquals(50, state.coins)
        assertEquals("completed", app.user.raffles.getValue("spring").tasks["telegram"])
        assertEquals(setOf("telegram"), app.user.raffles.getValue("spring").tasks.keys)
    }
}
