/*
 * These tests start MainActivity through the real application, with a local Backend serving the
 * app. Each test goes through launch, which sets the Varioqub flags as system properties, resets
 * the stores and optionally saves a session. The test then waits for text with shows and presses
 * buttons with tap. setUp points Koin-compose at the current Koin before every launch, and
 * tearDown closes the activity, clears the properties, stops Koin and deletes the FirebaseApps, in
 * that order, so the next test's application starts from nothing. The backend and its mailed codes
 * are shared by the whole class.
 */
package com.telmevik.lagomvpn

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import backend.Backend
import backend.issueTokens
import backend.newUser
import backend.userByEmail
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.telmevik.lagomvpn.auth.domain.AuthManager
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.data.prefs.PaymentStore
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.data.prefs.userPrefsDataStore
import com.telmevik.lagomvpn.deeplink.DeferredDeeplinkBus
import com.telmevik.lagomvpn.subscription.pointTheAppHere
import com.telmevik.lagomvpn.subscription.stopServingTheApp
import features.eventbus.LogoutReason
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * MainActivity as the app starts it (AngApplication, its Koin graph, the backend stand-in behind
 * it): where NavigationHolder starts by run, session, payment and the cohorts of the Varioqub flags,
 * the navigation that deeplinks and a session's end cause, and the push token at start. The app's
 * start activates process-wide SDK state (Adapty, Varioqub), so this class has a sandbox of its own
 * (its own shadow), where KoinComposeDefaults lets each test's MainActivity find that test's Koin.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGmsRpc::class], qualifiers = "w411dp-h891dp")  // a phone's screen: the login form fits
class StartNavigationTest {
    // v2: effects resume on the main thread as in the app, not on the thread that ended the session
    @get:Rule val compose = createEmptyComposeRule()
    /** A lazily started app's remote config names a newer version and its install link before the app's start fetches (and keeps) it. */
    @get:Rule(order = -2) val outdated = TestRule { base, test ->
        if (test.getAnnotation(LazyApplication::class.java) != null) UPDATE_KEYS.forEach { System.setProperty(it.key, it.value) }
        // The properties are set when the rule is applied, before the test's statement runs, so a
        // lazily created application already sees them when it starts; base is returned unchanged.
        base
    }
    /**
     * Lazy, so a LazyApplication test does not create the application before the outdated rule has
     * run and launch needs it.
     */
    private val context: Context by lazy { ApplicationProvider.getApplicationContext() }
    /**
     * A getter, not a stored value: each test's application starts its own Koin, and tearDown
     * stops it.
     */
    private val koin get() = GlobalContext.get()
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun setUp() = KoinComposeDefaults.followGlobalContext()

    /**
     * The activity is closed while its Koin still runs; only the varioqub.* and UPDATE_KEYS
     * properties that launch and the rule set are cleared.
     */
    @After fun tearDown() {
        scenario?.close()
        System.getProperties().stringPropertyNames().filter { it.startsWith("varioqub.") || it in UPDATE_KEYS.keys }.forEach(System::clearProperty)
        stopKoin()
        // With no FirebaseApp left, the next test's application start can initialize Firebase
        // again.
        FirebaseApp.getApps(context).forEach { it.delete() }
    }

    /**
     * Starts MainActivity (with [uri] as its deeplink) as a first or later run of a device that is
     * signed in or not, has paid or not, with the Varioqub [flags]; the stores' DataStores outlive
     * a test in this sandbox, so they are set here.
     */
    private fun launch(firstRun: Boolean = false, signedIn: Boolean = false, paid: Boolean = false, uri: String? = null, vararg flags: Pair<String, String>) {
        // For example, AUTH_PLACE to "1_after-onboard_skip" becomes the property
        // varioqub.authorization_place; tearDown removes it.
        flags.forEach { (flag, value) -> System.setProperty("varioqub.$flag", value) }
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, DEVICE) // a device has one
        // On IO, so no DataStore write starts on the main thread, where it would wait for the main
        // looper.
        runBlocking(Dispatchers.IO) {
            koin.get<UserPreferencesStore>().clearAuthentication() // in the store the app's start read, too
            context.userPrefsDataStore.edit { it.clear() }
            // The single is overridden with a new UserPreferencesStore, so this lookup and later
            // ones get an instance made after the clear.
            loadKoinModules(module { single { UserPreferencesStore(androidContext()) } })
            // When firstRun is true, the cleared store is left as it is, which is a first launch.
            if (!firstRun) koin.get<UserPreferencesStore>().markFirstLaunchCompleted()
            // Both branches write, because the payment store's state would otherwise carry over
            // from an earlier test.
            koin.get<PaymentStore>().run { if (paid) markAsPaid() else clearPaidStatus() }
            if (signedIn) backend.issueTokens(backend.newUser("a@b.com")).let { (access, refresh) -> koin.get<TokenStorage>().saveTokens(access, refresh) }
        }
        // With uri null, the intent still has ACTION_VIEW but no data.
        scenario = ActivityScenario.launch(deeplink(uri))
    }

    private fun deeplink(uri: String?) = Intent(context, MainActivity::class.java).setAction(Intent.ACTION_VIEW).setData(uri?.let(Uri::parse))

    /** A tap once the button is enabled, a moment after the last (the uikit's debounced buttons turn down taps in a device's first 300 ms). */
    private fun tap(text: String) {
        // This fails after 15 s if no enabled node carries the text.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // Moving the clock 400 ms forward puts the tap past the 300 ms debounce.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400))
        // Five rounds of idling and sleeping let recomposition and background work settle before
        // the click.
        repeat(5) { compose.waitForIdle(); Thread.sleep(100) }
        // The unmerged tree reaches the text node itself; onFirst picks the first when the text
        // appears more than once.
        compose.onAllNodes(hasText(text), useUnmergedTree = true).onFirst().performClick()
    }

    /**
     * waitUntil throws after 15 s, which fails the test when the text never shows.
     */
    private fun shows(text: String) = compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aRaffleDeeplinkOpensTheRaffleOverMainAPromoOneTheOfferAndADeferredOneFromAdjustItsTarget() {
        launch(signedIn = true, uri = "lagomvpn://raffle_screen?slug=spring")
        shows(RAFFLE)
        // Back from the raffle screen lands on main.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        shows(MAIN)
        // callActivityOnNewIntent delivers the intent to the running activity instead of starting
        // a new one.
        scenario!!.onActivity { // as the system delivers a deeplink to the running activity
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, deeplink("lagomvpn://subscription_promo"))
        }
        shows("Limited offer")
        // a deferred deeplink, as Adjust's attribution hands it to the bus that MainActivity reads
        koin.get<DeferredDeeplinkBus>().emit(Uri.parse("lagomvpn://raffle_finished?slug=spring"))
        shows("Розыгрыш завершен")
    }

    @Test
    fun aSignedInUserStartsAtMainAndReturnsToLoginWhenTheSessionEnds() {
        launch(signedIn = true)
        shows(MAIN)
        // The logout runs off the main thread, as launch's writes do, and the app must react by
        // showing login.
        runBlocking(Dispatchers.IO) { koin.get<AuthManager>().logout(LogoutReason.Logout) } // as settings' logout does
        shows(LOGIN)
    }

    @Test
    fun theLoginCohortStartsAtLoginWithoutASessionUntilLoginIsSkipped() {
        launch(flags = arrayOf(AUTH_PLACE to "1_after-onboard_skip"))
        shows(LOGIN)
        // The activity is closed before login is marked skipped, so the next start reads the new
        // preference.
        scenario!!.close()
        runBlocking(Dispatchers.IO) { koin.get<UserPreferencesStore>().markLoginSkipped() }
        // A second start without a deeplink; the flag property is still set.
        scenario = ActivityScenario.launch(deeplink(null))
        shows(MAIN)
        shows(FREE_SERVER) // the device without a session is provisioned and synced
    }

    @Test
    fun theMandatoryLoginCohortStartsAtLoginWithoutASession() {
        launch(flags = arrayOf(AUTH_PLACE to "2_after-onboard_unskip"))
        shows(LOGIN)
    }

    @Test
    fun aFirstRunsEmailLoginLandsOnMainWithTheBackendsServersAndTheDeviceAssigned() {
        launch(firstRun = true)
        shows("Where are you?")
        // The typed text filters the region list so that Germany can be tapped.
        compose.onNode(hasSetTextAction()).performTextInput("germ")
        // Each step waits for its text before tapping it, because every screen appears only after
        // the previous tap.
        listOf("Germany", "Continue", "Skip", "Continue with e-mail").forEach { shows(it); tap(it) }
        shows("Enter your e-mail")
        compose.onNode(hasSetTextAction()).performTextInput("new@mail.com")
        tap("Continue")
        shows("Enter the code")
        // The code comes from the mail callback in standIns, keyed by the address.
        compose.onNode(hasSetTextAction()).performTextInput(codes.getValue("new@mail.com"))
        shows(FREE_SERVER) // synced after the login, with no Reload
        // The user's deviceId equals the ANDROID_ID that launch wrote, so the login sent this
        // device.
        assertEquals(DEVICE, backend.userByEmail("new@mail.com")!!.deviceId)
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)  // the app starts with the outdated remote config
    fun anOutdatedAppAsksForTheUpdateWithALabelledButtonThatOpensTheInstallLink() {
        launch(signedIn = true)
        shows("Update required")
        tap("Update")
        // The update button starts an activity whose data is the install link set in UPDATE_KEYS.
        assertEquals("https://example.com/app.apk", shadowOf(context as android.app.Application).nextStartedActivity?.dataString)
    }

    @Test
    fun theOnboardingAfterAuthCohortStartsAFirstRunAtLogin() {
        launch(firstRun = true, flags = arrayOf(AUTH_PLACE to "0_current", "onboarding_placement" to "1_after_auth"))
        shows(LOGIN)
    }

    @Test
    fun aPaymentWithoutASessionStartsAtLoginAfterThePurchase() {
        launch(paid = true, flags = arrayOf(AUTH_PLACE to "0_current", "authorization_layout" to "0_current"))
        shows("Thank you for your purchase!")
    }

    @Test
    fun theStartHandsFirebasesPushTokenToAppMetricaPush() {
        launch()
        // Tasks.await runs on IO because it must not block the main thread; the token comes from
        // ShadowGmsRpc.
        val token = runBlocking(Dispatchers.IO) { Tasks.await(FirebaseMessaging.getInstance().token) }
        val pushStore = context.getSharedPreferences("appmetrica_push", Context.MODE_PRIVATE)
        // This waits up to 5 s for AppMetrica Push to store the token that the app's start hands
        // it.
        compose.waitUntil(5_000) { pushStore.getString("push_token", null) != null }
        assertEquals(token, pushStore.getString("push_token", null))
    }

    companion object {
        private const val AUTH_PLACE = "authorization_place"
        private const val RAFFLE = "Лето призов"
        private const val MAIN = "Disconnected"
        private const val LOGIN = "Log in"
        private const val FREE_SERVER = "Netherlands"
        private const val DEVICE = "device-1"
        private val UPDATE_KEYS = mapOf("remoteconfig.app_version" to "99.0", "remoteconfig.install_link" to "https://example.com/app.apk")
        /**
         * Set once in standIns and shared by every test of the class.
         */
        private lateinit var backend: Backend
        /**
         * Holds the last code mailed to each address; a later mail to the same address replaces
         * it.
         */
        private val codes = mutableMapOf<String, String>()

        @BeforeClass @JvmStatic
        fun standIns() {
            // The mail callback fills codes, which is how the first-run test reads the login code.
            backend = Backend(0, mail = { to, code -> codes[to] = code }).start().pointTheAppHere()
        }

        @AfterClass @JvmStatic
        fun stopStandIns() = backend.stopServingTheApp()
    }
}

/**
 * Firebase Cloud Messaging's registration: Google Play services (absent from this host) would give
 * the app its registration token; here the host gives one. Firebase keeps it as it keeps theirs.
 */
@Implements(className = "com.google.firebase.messaging.GmsRpc")
class ShadowGmsRpc {
    /**
     * Each call returns a new token, "fcm-" followed by a random UUID.
     */
    @Implementation
    fun getToken(): Task<String> = Tasks.forResult("fcm-" + UUID.randomUUID())
}
