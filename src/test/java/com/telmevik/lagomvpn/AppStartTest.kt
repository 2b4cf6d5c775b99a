/*
 * Runs the real app start, AngApplication with its Koin modules, under Robolectric. It uses one
 * Backend for the whole class, which the companion starts and points the app at before any test
 * and stops after all of them. The tests check the first screen, that every ViewModel definition
 * resolves, and that every route the code navigates to is in the nav graph. They also check that
 * the payment-return and reload deeplinks act on what the backend holds. Each test ends by
 * stopping Koin so that the next test's application start can start it again.
 */
package com.telmevik.lagomvpn

import android.content.Context
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import backend.Backend
import backend.Invoice
import backend.Sub
import backend.User
import com.telmevik.lagomvpn.data.prefs.PaymentStore
import com.telmevik.lagomvpn.deeplink.DeeplinkParserImpl
import com.telmevik.lagomvpn.main.MainEntryCoordinator
import com.telmevik.lagomvpn.main.MainViewModel
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.navigation.NavigationRoutes
import com.telmevik.lagomvpn.navigation.emailLinkRoute
import com.telmevik.lagomvpn.navigation.loginRoute
import com.telmevik.lagomvpn.navigation.paymentRoute
import com.telmevik.lagomvpn.navigation.raffleFinishedRoute
import com.telmevik.lagomvpn.navigation.raffleRoute
import com.telmevik.lagomvpn.navigation.regionSelectionRoute
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.ChatViewModel
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.subscription.pointTheAppHere
import com.telmevik.lagomvpn.subscription.stopServingTheApp
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import feature.payment.domain.TariffCatalog
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.waitAllStartJobs
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app as a user starts it: AngApplication from the manifest, then MainActivity, on the backend
 * stand-in. Native graphics gives this class a sandbox of its own, so Compose's Koin default is
 * that of this app start, not one stopped by another test class.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * An empty rule, because each test launches its own activity or none.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @After fun tearDown() { stopKoin() }

    @Test
    fun aFirstRunOpensOnboardingWhichAsksForTheRegion() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // Waits up to ten seconds for the region question that a first run shows.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Where are you?")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun everyScreensViewModelResolvesFromTheAppsModules() {
        val koin = GlobalContext.get()
        // Without this wait, definitions from the lazy modules could be missing from the registry
        // and go unchecked.
        koin.waitAllStartJobs() // the lazy modules
        // Several registered instances can share one definition, hence distinct.
        val failures = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
            .filter { ViewModel::class.java.isAssignableFrom(it.primaryType.java) }
            // The chat's view model wants the chat engine that SupportChatLauncher starts (SupportChatScreenTest).
            .filter { it.primaryType != ChatViewModel::class }
            .mapNotNull { definition ->
                // What a screen hands in: its saved state and navigation arguments, or a raffle's slug.
                val attempts = listOf(parametersOf(SavedStateHandle(), "", false), parametersOf("slug")).map { params ->
                    runCatching { koin.get<Any>(definition.primaryType, definition.qualifier) { params } }.exceptionOrNull()
                }
                // A definition fails only when every attempt threw. It is then reported as its
                // simple name, a colon and the innermost cause of the last attempt.
                attempts.takeIf { null !in it }?.last()
                    ?.let { "${definition.primaryType.simpleName}: ${generateSequence(it) { e -> e.cause }.last()}" }
            }
        // An empty list means every checked view model resolved. Otherwise the assertion message
        // names each failure.
        assertEquals(emptyList<String>(), failures)
    }

    @Test
    fun everyRouteTheCodeNavigatesToIsRegistered() {
        lateinit var nav: NavHostController
        val koin = GlobalContext.get()
        // Hosts only AppNavGraph, with the app's Koin, in a bare ComponentActivity, using flags
        // for a returning user in no cohort.
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { activity ->
            activity.setContent {
                nav = rememberNavController()
                KoinContext(koin) { AppTheme {
                    AppNavGraph(
                        navController = nav, startDestination = "main_screen", isFirstRun = false,
                        isOnboardingAfterAuthCohort = false, isLoginCohort = false, isMandatoryLoginCohort = false,
                        environment = koin.get<Environment>(), mainViewModel = koin.get<MainViewModel>(),
                    )
                } }
            }
        }
        // The graph exists only after the first composition, so it is read after idle.
        compose.waitForIdle()
        // Route patterns and the built routes below both go through base, so the two forms compare
        // equal.
        val registered = destinations(nav.graph).mapNotNull { it.route?.let(::base) }.toSet()
        val navigatedTo = listOf(
            "main_screen", "settings_screen", "onboarding_screen", "one_time_offer_screen", "raffle_rules_screen",
            "raffle_finished_rules_screen", "subscription_promo_screen", NavigationRoutes.TERMS_OF_USE_SCREEN,
            NavigationRoutes.PRIVACY_POLICY_SCREEN, NavigationRoutes.SUPPORT_CHAT_SCREEN,
            NavigationRoutes.SUPPORT_AND_QUESTIONS_SCREEN, NavigationRoutes.PROFILE_SCREEN,
            NavigationRoutes.LANGUAGE_SCREEN, NavigationRoutes.CANCEL_PRO_SCREEN,
            NavigationRoutes.CANCEL_PRO_REACTIVATION_SCREEN,
            NavigationRoutes.ABOUT_APP_SCREEN, loginRoute(), raffleRoute("s"), raffleFinishedRoute("s"),
            paymentRoute("t", "p"), emailLinkRoute(false), regionSelectionRoute(false),
        ).map(::base)
        // Lists the routes missing from the graph. Navigating to any of them would throw at run
        // time.
        assertEquals(emptyList<String>(), navigatedTo.filterNot { it in registered })
    }

    @Test
    fun aPaymentReturnDeeplinkMarksThePaymentPaidOnlyOnceTheBackendHasItPaid() = runBlocking {
        val koin = GlobalContext.get()
        val coordinator = koin.get<MainEntryCoordinator>()
        val payments = koin.get<PaymentStore>()
        val parser = koin.get<DeeplinkParserImpl>()
        // One user with two invoices for the same tariff. Only inv-paid is then confirmed through
        // the payment page's route.
        backend.users["u-1"] = User("u-1")
        for (id in listOf("inv-pending", "inv-paid")) backend.invoices[id] = Invoice(id, "u-1", TARIFF, "YOOKASSA", "pp-$id")
        OkHttpClient().newCall( // the stand-in's payment page: Pay
            Request.Builder().url("${backend.baseUrl}_stub/payments/inv-paid/confirm").post("".toRequestBody()).build(),
        ).execute().close()
        // The URI must parse to a deeplink; the coordinator gets no-op callbacks.
        suspend fun open(uri: String) = coordinator.handleDeeplink(parser.parse(Uri.parse(uri))!!, {}, {}, {})

        // The pending invoice leaves didPay false because the backend does not report it paid.
        open("lagomvpn://payment_return?invoice_id=inv-pending")
        assertFalse(payments.didPay)
        // The upper-case host must parse as the same deeplink. The paid invoice sets didPay and
        // becomes the last invoice id.
        open("lagomvpn://PAYMENT_RETURN?invoice_id=inv-paid")
        assertTrue(payments.didPay)
        assertEquals("inv-paid", payments.getLastInvoiceId())
    }

    @Test
    fun aReloadDeeplinkReplacesTheStoredConfigsWithTheBackendsCurrentOnes() = runBlocking {
        val koin = GlobalContext.get()
        Settings.Secure.putString(koin.get<Context>().contentResolver, Settings.Secure.ANDROID_ID, "device-1") // a device has one
        val subscription = koin.get<VpnConfigRepository>().subscriptionInfoFlow
        // The forced refresh creates and stores the device's free account. The wait confirms the
        // stored info is non-Pro before the change.
        koin.get<LoadConfigsUseCase>().refresh(forceRemote = true) // the device's free account, stored
        withTimeout(5_000) { subscription.first { it?.tariff?.isPro == false } }
        // Finds the account through the backend's device map, keyed by the id the app sends.
        val device = backend.users.getValue(backend.devices.getValue(koin.get<DeviceIdProvider>().deviceId))
        device.sub = Sub("s-pro", TARIFF, Instant.now().plus(Duration.ofDays(30))) // Pro granted on the backend meanwhile

        // Only the reload deeplink runs after the change, so Pro showing within five seconds must
        // come from it.
        koin.get<MainEntryCoordinator>().handleDeeplink(koin.get<DeeplinkParserImpl>().parse(Uri.parse("lagomvpn://reload"))!!, {}, {}, {})
        withTimeout(5_000) { subscription.first { it?.tariff?.isPro == true } }
        // Makes runBlocking, and so the test method, return Unit rather than the flow's value,
        // since JUnit needs void tests.
        Unit
    }

    /**
     * Flattens nested graphs depth-first, listing each nested graph after its destinations.
     */
    private fun destinations(graph: NavGraph): List<NavDestination> =
        graph.flatMap { if (it is NavGraph) destinations(it) + it else listOf(it) }

    /** A route without its arguments: "payment/{tariffId}/{providerId}" and "payment/t/p" are both "payment". */
    private fun base(route: String) = route.substringBefore("?").substringBefore("/{").let {
        // Built payment routes keep their arguments after "payment/", as in "payment/t/p", so
        // every such route maps to "payment".
        if (it.startsWith("payment/")) "payment" else it
    }

    companion object {
        /**
         * One Pro tariff, used for both the invoices and the granted subscription.
         */
        private const val TARIFF = TariffCatalog.PRO_ONE_MONTH_INCREASE_40_PERCENT
        private lateinit var backend: Backend

        @BeforeClass @JvmStatic
        fun standIns() {
            // Pointed at before any test's app start, so every test's app talks to this backend.
            backend = Backend(0).start().pointTheAppHere()
        }

        @AfterClass @JvmStatic
        fun stopStandIns() = backend.stopServingTheApp()
    }
}
