/*
 * Renders the app's navigation graph at main_screen in an AppCompatActivity, on BillingTestApp's
 * Koin with the promo and reports modules. It drives the main screen through taps, looper time and
 * the compose clock. open sets Varioqub flags as system properties, fetches the experiments, signs
 * in and reshapes the backend account, and can schedule the rating. It then sets the content with
 * the view model it returns, while shows polls the semantics tree. The rule chain stops the app
 * after the activity is gone, and tearDown resets the experiments so the next test starts from the
 * defaults.
 */
package com.telmevik.lagomvpn.main

import android.app.Application
import android.content.pm.ActivityInfo
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import backend.FREE_TARIFF
import backend.ONE_DAY_TRIAL_TARIFF
import backend.Sub
import backend.User
import backend.issueTokens
import backend.newUser
import com.telmevik.lagomvpn.data.SessionState
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.data.prefs.PaymentInProgressType
import com.telmevik.lagomvpn.main.domain.usecases.PaywallAutoShowUseCase
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import feature.payment.domain.TariffCatalog
import java.time.Instant
import org.junit.Assert.assertFalse
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import com.telmevik.lagomvpn.AppNavGraph
import com.telmevik.lagomvpn.billing.BillingTestApp
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.promo.di.promoModule
import com.telmevik.lagomvpn.reports.di.reportsModule
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.varioqub.ExperimentFetcherImpl
import com.yandex.varioqub.appmetricaadapter.AppMetricaAdapter
import com.yandex.varioqub.config.Varioqub
import com.yandex.varioqub.config.VarioqubSettings
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The main screen as the app's navigation graph shows it, with the view model from mainModule, for a
 * signed-in user on the backend stand-in: the community sheet, the rating sheet, the whitelist
 * auto-access, auto-connect, the day-trial sheet, the paywall's auto-show, the renewal and grace alerts.
 * The trial-info sheet (DialogState.TrialPeriodInfo) is left out: nothing in the app asks for it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")  // a phone's screen: the sheet's form fits
class MainScreenTest {
    /**
     * AppCompatActivity is registered with the package manager so the compose rule can launch it;
     * this runs in the initialiser, before any rule starts.
     */
    private val app = BillingTestApp(promoModule, reportsModule).also {
        shadowOf(it.context.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = AppCompatActivity::class.java.name
            packageName = it.context.packageName
        })
    }
    // an AppCompatActivity, as MainActivity is: the review flow starts only from one
    val compose = createAndroidComposeRule<AppCompatActivity>()
    // the app stops once the screen is gone, so that no store write the screen began is left behind
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() { override fun after() = app.stop() }).around(compose)

    @After fun tearDown() {
        // Every varioqub.* property is removed, then a fetch with none set returns the experiments
        // to their defaults.
        System.getProperties().keys.map { it.toString() }.filter { it.startsWith("varioqub.") }.forEach(System::clearProperty)
        ExperimentFetcherImpl().fetchConfig { _, _ -> }
    }

    /**
     * The screen, in the rating's bottom-sheet design and the cohorts of [flags] (Varioqub flag to
     * variant); [rate]: the rating was scheduled in the last session, as a successful connection
     * schedules it; [signIn]: a restored session of an account that [account] shapes on the stand-in.
     */
    private fun open(
        vararg flags: Pair<String, String>, rate: Boolean = false, signIn: Boolean = true, account: User.() -> Unit = {},
    ): MainViewModel {
        Varioqub.init(VarioqubSettings.Builder("client").build(), AppMetricaAdapter(app.context), app.context)
        (flags.toList() + ("rate_us_design" to "1_bottomsheet")).forEach { (flag, variant) -> System.setProperty("varioqub.$flag", variant) }
        // The fetch comes after the properties are set so the flags are read; the rating's
        // bottom-sheet design is always among them.
        ExperimentFetcherImpl().fetchConfig { _, _ -> }
        // account reshapes the backend user after signIn's sync, so the view model's own sync at
        // start sees the change.
        if (signIn) app.signIn().account()
        // The rating is scheduled at the current open count, then the count goes up by one, so
        // this screen is the session after the scheduling one; for example, with 3 opens it is
        // scheduled at 3 and the count becomes 4.
        if (rate) app.get<OnboardingPrefsStore>().let { runBlocking { it.scheduleRateUsForNextSession(it.opensCount); it.incrementOpensCount() } }
        val vm = app.get<MainViewModel>()
        compose.setContent {
            KoinContext(GlobalContext.get()) { AppTheme {
                AppNavGraph(rememberNavController(), "main_screen", false, false, false, false, app.get(), vm)
            } }
        }
        // The same instance the graph shows, so tests act on the screen's view model.
        return vm
    }

    /**
     * Matches a text or a content description, since the rating stars are found by description;
     * with shown = false it waits for the node to disappear, for up to 10 s of looper time.
     */
    private fun shows(text: String, shown: Boolean = true) = app.idleUntil(10) {
        compose.onAllNodes(hasText(text) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty() == shown
    }

    @Test
    fun theCommunityButtonListsTheBackendsLinksAndOpensOne() {
        open()
        assertTrue(shows("Community"))
        compose.onNodeWithText("Community").performClick()
        assertTrue(shows("Join our community"))
        compose.onNodeWithText("https://t.me/example").performClick()
        // The link opens as an activity whose data is the link, and the sheet then closes.
        assertEquals("https://t.me/example", app.opened(compose)?.dataString)
        assertTrue(shows("Join our community", shown = false))
    }

    @Test
    fun aLowRatingAsksForFeedbackInTheSheetAndSendsItAsAReport() {
        open(rate = true)
        assertTrue(shows("2 stars"))
        compose.onNodeWithContentDescription("2 stars").performClick()
        assertTrue(shows("Send feedback"))
        compose.onNode(hasSetTextAction()).performTextInput("too slow")
        compose.onNodeWithText("Send feedback").performClick()
        assertTrue(shows("Thank you for your feedback!"))
        // The typed feedback reaches the backend as the report's message.
        assertEquals("too slow", app.backend.reports.single().fields["message"]!!.jsonPrimitive.content)
        compose.onNodeWithText("Got it").performClick()
        assertTrue(shows("Thank you for your feedback!", shown = false))
    }

    @Test
    fun aHighRatingOpensTheStoresPageForThereIsNoReviewServiceHere() {
        val vm = open(rate = true)
        assertTrue(shows("5 stars"))
        compose.onNodeWithContentDescription("5 stars").performClick()
        // A high rating opens the store page for this package, hides the rating dialog and stores
        // that the rating was shown.
        assertEquals("https://play.google.com/store/apps/details?id=${app.context.packageName}", app.opened(compose)?.dataString)
        assertTrue(!vm.viewState.value.showRatingDialog && app.get<OnboardingPrefsStore>().wasRatingShown)
    }

    @Test
    fun whitelistAutoAccessConfiguresForFiveMinutesFromItsActivationThenStaysOn() {
        // Called on the view model, as the server list's switch does; configuring then lasts five
        // minutes of looper time.
        open("whitelist_motivation_for_subscription" to "1_whitelist").enableWhitelistAutoAccess()  // the server list's switch
        assertTrue(shows("Setting up the whitelist bypass…"))
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMinutes(5))
        assertTrue(shows("Whitelist bypass is on"))

        // the app starts again two minutes after an activation: three minutes remain
        val prefs = app.get<UserPreferencesStore>()
        // The activation is stored as two minutes before now, so a new view model resumes
        // configuring for the remaining 5 − 2 = 3 minutes and then reports the bypass on.
        runBlocking { prefs.setWhitelistAutoEnabled(true, System.currentTimeMillis() - 120_000) }
        val restarted = app.get<MainViewModel>()
        assertTrue(restarted.viewState.value.whitelistConfiguring)
        looper.idleFor(Duration.ofMinutes(3))
        assertTrue(restarted.viewState.value.run { whitelistAutoEnabled && !whitelistConfiguring })
    }

    /** A sync of the configs, as a login or the screen's reload starts it. */
    private fun sync() = app.get<LoadConfigsUseCase>().invalidate()

    @Test
    fun autoConnectTakesTheFirstServerOnEachSyncUntilAServerIsPicked() {
        val prefs = app.get<UserPreferencesStore>()
        // The stored pick is selected at start, before auto-connect is turned on.
        runBlocking { prefs.setLastSelectedServerName("Germany") }
        val vm = open()
        assertTrue(app.idleUntil { vm.viewState.value.selectedServer?.name == "Germany" })  // the stored pick
        compose.onNodeWithText("Germany").performClick()  // the current server opens the list
        assertTrue(shows("Connect automatically"))
        compose.onNodeWithText("Connect automatically").performClick()
        assertTrue(shows("Connect automatically", shown = false))
        // stored, and the system's VPN consent is asked for the connection that follows it
        assertTrue(app.idleUntil { prefs.autoConnectEnabled } && vm.vpnPermissionRequest.value != null)

        sync()
        // With auto-connect on, a sync moves the selection to the first server, Netherlands, over
        // the stored pick.
        assertTrue(app.idleUntil { vm.viewState.value.selectedServer?.name == "Netherlands" })
        compose.onNodeWithText("Netherlands").performClick()
        assertTrue(shows("Germany"))
        compose.onNodeWithText("Germany").performClick()
        // A manual pick turns auto-connect off in both the prefs and the view state, and is stored
        // as the last server.
        assertTrue(app.idleUntil { !prefs.autoConnectEnabled && !vm.viewState.value.isAutoConnect })
        assertEquals("Germany", prefs.getLastSelectedServerName())
    }

    @Test
    fun aLoginInTheOneDayTrialCohortShowsTheActivatedTrialAndARestoredSessionDoesNot() {
        // With signIn = false, the screen starts on a device without a session.
        val guest = open("day_trial" to "1_day", signIn = false)
        // main's sync of the device without a session, handled before the login
        assertTrue(app.idleUntil { guest.viewState.value.selectedServer != null }.also { app.idleUntil(1) { false } })
        val user = app.backend.newUser(email = "a@b.com")
        app.backend.issueTokens(user).let { (access, refresh) -> app.get<TokenStorage>().saveTokens(access, refresh) }
        sync()  // as the login's end starts it
        // In the one-day cohort, the login's sync moves the backend account to the trial tariff
        // and shows the sheet.
        assertTrue(shows("Trial activated"))
        assertEquals(ONE_DAY_TRIAL_TARIFF, user.sub!!.tariffId)
        compose.onNodeWithText("Close").performClick()
        assertTrue(shows("Trial activated", shown = false))

        val restarted = app.get<MainViewModel>()
        sync()
        app.idleUntil(3) { false }
        // A new view model on the existing session syncs without showing the sheet.
        assertEquals(DialogState.Hidden, restarted.currentDialogState.value)
    }

    @Test
    fun thePaywallShowsItselfTwoOpensAfterTheIntroSheetsThenNotAgainTheSameDay() {
        val store = app.get<OnboardingPrefsStore>()
        val paywall = app.get<PaywallAutoShowUseCase>()
        runBlocking { store.markRatingDialogShown(); store.markMonthBottomSheetShown() }
        // Both intro sheets are done but no opens have happened since, so there is no auto-show
        // yet.
        assertFalse(paywall.shouldAutoShow())
        runBlocking { repeat(2) { store.incrementOpensCount() } }
        val vm = open()
        // Two opens later, the paywall opens itself from the view model with the 24h appear type.
        assertTrue(app.idleUntil { vm.currentDialogState.value == DialogState.BillingSheet("MainScreen_offerwall_button_tap", appearType = "24h") })
        app.get<SessionState>().reset()  // the next session, the same day
        // A reset session on the same day does not show the paywall again.
        assertFalse(paywall.shouldAutoShow())
    }

    /** A paid PRO subscription on the stand-in that ends in [days] (in grace, if [grace]). */
    private fun User.pro(days: Long, grace: Boolean = false) {
        // days is added to now, so a negative value gives an expiry in the past.
        sub = Sub("s1", TariffCatalog.PRO_ONE_MONTH_INCREASE_40_PERCENT, Instant.now().plus(Duration.ofDays(days)), renew = true, grace = grace)
    }

    @Test
    fun aRenewalDueSoonAsksToUpdateThePaymentWhoseSuccessIsConfirmed() {
        // In the payment-scenario cohort, a PRO renewal five days away shows the renewal alert.
        val vm = open("payment" to "2_scenario") { pro(days = 5) }
        assertTrue(shows("Не удалось продлить подписку"))
        compose.onNodeWithText("Обновить способ оплаты").performClick()
        assertTrue(app.idleUntil { vm.currentDialogState.value is DialogState.BillingSheet })
        // the sheet opens at once; the store takes the payment's kind on its own thread
        assertTrue(app.idleUntil { app.get<OnboardingPrefsStore>().paymentInProgress == PaymentInProgressType.PAYMENT_RENEWAL })

        // runOnIdle calls this on the main thread once the screen is idle, as the payment route's
        // success callback would.
        compose.runOnIdle { vm.onPaymentSucceeded() }  // the payment route's success (AppNavGraph)
        assertTrue(shows("Способ оплаты обновлен"))
        // The success notice replaces the renewal alert.
        assertTrue(shows("Не удалось продлить подписку", shown = false))
    }

    @Test
    fun aGracePeriodWarnsAndOnceItEndsTheBackToFreeChoiceMovesTheAccountToFree() {
        lateinit var user: User
        open("payment" to "2_scenario") { user = this; pro(days = -1, grace = true) }
        // An expired PRO account still in grace shows the grace warning.
        assertTrue(shows("Платёж не прошёл"))

        // Grace ends on the backend, and the next sync shows the move-to-free screen.
        user.sub!!.grace = false
        sync()
        val title = "Поздравляем, вы перешли на тариф Бесплатный"
        assertTrue(shows(title))
        // The title's clickable sibling is the back arrow, which leads to the back-to-free choice.
        compose.onNode(hasClickAction() and hasAnySibling(hasText(title))).performClick()  // the back arrow
        assertTrue(shows("Перейти на бесплатный"))
        compose.onNodeWithText("Перейти на бесплатный").performClick()
        // the switch polls the backend's task on the screen's clock
        assertTrue(app.idleUntil(5) { compose.mainClock.advanceTimeBy(100); user.sub!!.tariffId == FREE_TARIFF })
        // The move-to-free screen closes once the backend account is on the free tariff.
        assertTrue(shows(title, shown = false))
    }
}
