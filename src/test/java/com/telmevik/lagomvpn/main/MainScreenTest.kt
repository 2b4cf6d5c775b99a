package com.telmevik.lagomvpn.main

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.hasContentDescription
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
 * signed-in free user on the backend stand-in: the community sheet, the rating sheet, the whitelist
 * auto-access.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp")  // a phone's screen: the sheet's form fits
class MainScreenTest {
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
        listOf("rate_us_design", "whitelist_motivation_for_subscription").forEach { System.clearProperty("varioqub.$it") }
        ExperimentFetcherImpl().fetchConfig { _, _ -> }
    }

    /**
     * The screen, in the rating's bottom-sheet design and maybe the [whitelist] cohort; [rate]: the rating
     * was scheduled in the last session, as a successful connection schedules it.
     */
    private fun open(rate: Boolean = false, whitelist: Boolean = false): MainViewModel {
        Varioqub.init(VarioqubSettings.Builder("client").build(), AppMetricaAdapter(app.context), app.context)
        System.setProperty("varioqub.rate_us_design", "1_bottomsheet")
        if (whitelist) System.setProperty("varioqub.whitelist_motivation_for_subscription", "1_whitelist")
        ExperimentFetcherImpl().fetchConfig { _, _ -> }
        app.signIn()
        if (rate) app.get<OnboardingPrefsStore>().let { runBlocking { it.scheduleRateUsForNextSession(it.opensCount); it.incrementOpensCount() } }
        val vm = app.get<MainViewModel>()
        compose.setContent {
            KoinContext(GlobalContext.get()) { AppTheme {
                AppNavGraph(rememberNavController(), "main_screen", false, false, false, false, app.get(), vm)
            } }
        }
        return vm
    }

    private fun shows(text: String, shown: Boolean = true) = app.idleUntil(10) {
        compose.onAllNodes(hasText(text) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty() == shown
    }

    private fun opened(): Intent? {
        var intent: Intent? = null
        app.idleUntil(5) { compose.mainClock.advanceTimeBy(100); shadowOf(compose.activity).nextStartedActivity?.also { intent = it } != null }
        return intent
    }

    @Test
    fun theCommunityButtonListsTheBackendsLinksAndOpensOne() {
        open()
        assertTrue(shows("Community"))
        compose.onNodeWithText("Community").performClick()
        assertTrue(shows("Join our community"))
        compose.onNodeWithText("https://t.me/example").performClick()
        assertEquals("https://t.me/example", opened()?.dataString)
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
        assertEquals("too slow", app.backend.reports.single().fields["message"]!!.jsonPrimitive.content)
        compose.onNodeWithText("Got it").performClick()
        assertTrue(shows("Thank you for your feedback!", shown = false))
    }

    @Test
    fun aHighRatingOpensTheStoresPageForThereIsNoReviewServiceHere() {
        val vm = open(rate = true)
        assertTrue(shows("5 stars"))
        compose.onNodeWithContentDescription("5 stars").performClick()
        assertEquals("https://play.google.com/store/apps/details?id=${app.context.packageName}", opened()?.dataString)
        assertTrue(!vm.viewState.value.showRatingDialog && app.get<OnboardingPrefsStore>().wasRatingShown)
    }

    @Test
    fun whitelistAutoAccessConfiguresForFiveMinutesFromItsActivationThenStaysOn() {
        open(whitelist = true).enableWhitelistAutoAccess()  // the server list's switch
        assertTrue(shows("Setting up the whitelist bypass…"))
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMinutes(5))
        assertTrue(shows("Whitelist bypass is on"))

        // the app starts again two minutes after an activation: three minutes remain
        val prefs = app.get<UserPreferencesStore>()
        runBlocking { prefs.setWhitelistAutoEnabled(true, System.currentTimeMillis() - 120_000) }
        val restarted = app.get<MainViewModel>()
        assertTrue(restarted.viewState.value.whitelistConfiguring)
        looper.idleFor(Duration.ofMinutes(3))
        assertTrue(restarted.viewState.value.run { whitelistAutoEnabled && !whitelistConfiguring })
    }
}
