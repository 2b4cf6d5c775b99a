/*
 * Hosts the app's Compose navigation tree and sets up startup work, deeplinks and auth-driven
 * redirects around it. onCreate starts push and Firebase analytics, then launches separate
 * coroutines for startup tasks, experiment fetching and capturing an onboarding experiment
 * snapshot; it also binds the VPN IPC client and handles any URI or tile request carried by the
 * launching intent, and onNewIntent repeats that handling for later intents. NavigationHolder
 * renders nothing until both the first-run flag and the snapshot exist, then picks a start
 * destination from first-run state, session cookies, payment status and cohort flags. After that,
 * a destination listener and an auth-state collector redirect unauthenticated users to login as
 * navigation and auth state change.
 */
package com.telmevik.lagomvpn

import android.app.Activity
import android.app.StatusBarManager
import android.content.ComponentName
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalConfiguration
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import com.google.firebase.analytics.FirebaseAnalytics
import com.telmevik.lagomvpn.analytics.data.service.AdjustAnalyticsService
import com.telmevik.lagomvpn.common.CommonActivity
import com.telmevik.lagomvpn.data.prefs.PaymentStore
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.deeplink.DeeplinkHandler
import com.telmevik.lagomvpn.deeplink.DeeplinkParserImpl
import com.telmevik.lagomvpn.deeplink.DeferredDeeplinkBus
import com.telmevik.lagomvpn.extensions.isTPlus
import com.telmevik.lagomvpn.main.MainEntryCoordinator
import com.telmevik.lagomvpn.main.MainViewModel
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.navigation.loginRoute
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.util.network.CookieExtractor
import com.telmevik.lagomvpn.varioqub.ExperimentFetcher
import com.telmevik.lagomvpn.vpn_gate.service.QSTileService
import com.telmevik.lagomvpn.vpn_gate.service.V2RayIpcClient
import feature.debugmenu.DebugMenuWrapper
import features.eventbus.AuthEventBus
import features.push.PushProvider
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Fields declared with inject() are resolved lazily on first access, and mainViewModel is scoped
 * to this activity by viewModel(), so it survives configuration changes.
 */
class MainActivity : CommonActivity() {
    private val deeplinkParser: DeeplinkParserImpl by inject()
    private val adjustAnalyticsService: AdjustAnalyticsService by inject()
    internal val deferredDeeplinkBus: DeferredDeeplinkBus by inject()
    internal val mainViewModel: MainViewModel by viewModel()
    internal val mainEntryCoordinator: MainEntryCoordinator by inject()
    private val v2RayIpcClient: V2RayIpcClient by inject()
    internal val paymentStore: PaymentStore by inject()
    private val userPreferencesStore: UserPreferencesStore by inject()
    private val environment: Environment by inject()
    private val eventBus: AuthEventBus by inject()
    private val pushProvider: PushProvider by inject()
    private val cookieExtractor: CookieExtractor by inject()
    internal val experimentFetcher: ExperimentFetcher by inject()

    /**
     * Stays null until the third coroutine in onCreate assigns it, and NavigationHolder returns
     * early while it is null; because it is Compose state, the assignment triggers the
     * recomposition that first draws the UI.
     */
    private var onboardingExperimentSnapshot: OnboardingExperimentSnapshot? by mutableStateOf(null)

    private var lastVolumeDownMs = 0L
    private var lastVolumeUpMs = 0L
    private var lastDebugComboMs = 0L

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pushProvider.initialize()
        initializeFirebaseAnalytics()

        // Offer the Quick Settings tile to the user on the first run only.
        if (userPreferencesStore.isFirstRun()) {
            suggestVpnTileIfNeeded(this)
        }

        // Identification runs only after startup tasks finish, and a throw from the first step
        // skips the second; errors are logged instead of crashing the activity.
        lifecycleScope.launch {
            try {
                mainEntryCoordinator.runStartupTasks()
                mainEntryCoordinator.identifyAdaptyUser()
            } catch (error: Throwable) {
                Log.e("MainActivity", "Startup failed", error)
            }
        }

        // Runs in its own coroutine, so the experiment fetch runs alongside startup tasks and a
        // failure in either leaves the other running.
        lifecycleScope.launch {
            try {
                mainEntryCoordinator.fetchExperiments()
            } catch (error: Throwable) {
                Log.e("MainActivity", "Experiment fetch failed", error)
            }
        }

        // On first run, waits up to EXPERIMENT_READY_TIMEOUT_MS for experiments; on timeout
        // withTimeoutOrNull returns null and the capture goes ahead anyway, while later runs
        // capture at once.
        lifecycleScope.launch {
            if (userPreferencesStore.isFirstRun()) {
                withTimeoutOrNull(EXPERIMENT_READY_TIMEOUT_MS) {
                    ExperimentReadyChecker(this@MainActivity).check()
                }
            }
            onboardingExperimentSnapshot = OnboardingExperimentSnapshot.capture()
        }

        // Bound here and unbound in onDestroy, so the binding spans this activity instance's
        // lifetime.
        v2RayIpcClient.bind()
        observeAdjustDeferredDeeplinks()
        // Handles the launching intent; intents delivered to a running instance go through
        // onNewIntent instead.
        processDeeplink(intent)
        handleVpnRequestFromTile(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        v2RayIpcClient.unbind()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so getIntent returns the latest one, whose data and tile
        // extra are then consumed below.
        setIntent(intent)
        processDeeplink(intent)
        handleVpnRequestFromTile(intent)
    }

    private fun handleVpnRequestFromTile(intent: Intent?) {
        if (intent != null && intent.getBooleanExtra("extra_request_vpn_permission", false)) {
            // Removing the extra first means a later pass over the same intent object will not ask
            // for VPN permission a second time.
            intent.removeExtra("extra_request_vpn_permission")
            mainViewModel.requestVpnPermission(this)
        }
    }

    private fun observeAdjustDeferredDeeplinks() {
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED; it is cancelled on stop
            // and restarted on start, so items emitted while stopped reach this collector only if
            // the bus keeps them.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                deferredDeeplinkBus.events.collect { uri ->
                    processUri(fromIntent = false, uri = uri)
                }
            }
        }
    }

    private fun processDeeplink(intent: Intent?) {
        // An intent without data returns here and leaves the intent untouched.
        val uri = intent?.data ?: return
        intent.data = null // Consume the URI so it is not processed again on re-delivery
        processUri(fromIntent = true, uri = uri)
    }

    /**
     * Adjust processes only URIs from intents (fromIntent true), while every URI, including those
     * from the deferred bus, goes to DeeplinkHandler.route; each parsed deeplink is processed in
     * lifecycleScope, so the work is cancelled if the activity is destroyed.
     */
    internal fun processUri(fromIntent: Boolean, uri: Uri) {
        if (fromIntent) {
            try {
                adjustAnalyticsService.processDeeplink(uri)
            } catch (e: Throwable) {
                // An Adjust failure is only logged, and routing below still runs.
                Log.w("Adjust", "Adjust deeplink processing failed for $uri", e)
            }
        }
        DeeplinkHandler.route(uri, deeplinkParser) { deeplink ->
            lifecycleScope.launch {
                DeeplinkProcessor(this@MainActivity, deeplink).process()
            }
        }
    }

    /**
     * Enables Firebase Analytics collection.
     */
    private fun initializeFirebaseAnalytics() {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)
    }

    internal fun hasActiveSession(): Boolean {
        // Either cookie is enough, so a user holding only a refresh token still counts as having a
        // session.
        return cookieExtractor.hasAccessToken() || cookieExtractor.hasRefreshToken()
    }

    internal fun unauthenticatedLoginRoute(hasPaidButNotLoggedIn: Boolean): String {
        return loginRoute(hasPaidButNotLoggedIn)
    }

    private fun shouldShowLoginForUnauthenticatedSnapshot(
        snapshot: OnboardingExperimentSnapshot,
        activity: MainActivity,
        paidWithoutSession: Boolean
    ): Boolean {
        // True if the user paid without a session, is in the mandatory-login cohort, or is in the
        // login cohort and has not skipped login; for example, login cohort, skipped login, not
        // paid gives false.
        return paidWithoutSession ||
            snapshot.isMandatoryLoginCohort ||
            (snapshot.isLoginCohort && !activity.userPreferencesStore.getDidSkipLogin())
    }

    private fun handleDestinationChanged(
        navController: NavHostController,
        activity: MainActivity,
        paidWithoutSession: Boolean,
        snapshot: OnboardingExperimentSnapshot,
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        val currentRoute = destination.route
        val previousRoute = navController.previousBackStackEntry?.destination?.route
        // Session and payment are read again on every destination change rather than taken from
        // the values seen at composition time.
        val hasSession = activity.hasActiveSession()
        val paidNowWithoutSession = activity.paymentStore.didPay && !hasSession
        val shouldShowLogin = !hasSession && shouldShowLoginForUnauthenticatedSnapshot(
            snapshot = snapshot,
            activity = activity,
            paidWithoutSession = paidNowWithoutSession
        )
        // Safety net: unauthenticated arrival at main.
        if (activity.matchesBaseRoute(currentRoute, "main_screen") && shouldShowLogin) {
            Log.d("NavigationHolder", "Unauthenticated user reached main, redirecting to login")
            // popUpTo(0) with inclusive clears the whole back stack, so Back cannot return to
            // main, and launchSingleTop avoids stacking a second login screen.
            navController.navigate(activity.unauthenticatedLoginRoute(paidNowWithoutSession)) {
                popUpTo(0) { inclusive = true }
                launchSingleTop = true
            }
        } else if (activity.matchesBaseRoute(previousRoute, "onboarding_screen") &&
            paidWithoutSession &&
            activity.matchesBaseRoute(currentRoute, "main_screen")
        ) {
            // Reached only when the first branch did not fire; it uses the paidWithoutSession
            // value captured when the listener was created and replaces the onboarding entry with
            // the paid-variant login route.
            navController.navigate(loginRoute(true)) {
                popUpTo("onboarding_screen") {
                    inclusive = true
                }
                launchSingleTop = true
            }
        }
        Log.d("NavigationHolder", "Navigation from login completed")
    }

    /**
     * Asks the system UI to add [QSTileService] as a Quick Settings tile.
     *
     * Does nothing unless [isTPlus] holds.
     */
    private fun suggestVpnTileIfNeeded(activity: Activity) {
        if (!isTPlus()) return
        // Returns quietly if the system provides no StatusBarManager.
        val statusBarManager = activity.getSystemService(StatusBarManager::class.java) ?: return
        val tileComponent = ComponentName(activity, QSTileService::class.java)
        val icon = Icon.createWithResource(activity, com.telmevik.resources.R.drawable.tile_icon)
        // The user's answer is ignored, so the prompt is limited only by the first-run check in
        // onCreate.
        statusBarManager.requestAddTileService(
            tileComponent,
            activity.getString(com.telmevik.resources.R.string.app_name),
            icon,
            activity.mainExecutor
        ) { /* Ignore result */ }
    }

    internal fun matchesBaseRoute(currentRoute: String?, route: String): Boolean {
        // Drops any query part, so "main_screen?tab=1" matches "main_screen"; a null route never
        // matches.
        return currentRoute?.substringBefore("?") == route
    }

    @Composable
    override fun NavigationHolder(navController: NavHostController) {
        val isFirstRunFlow = vm.isFirstRun.collectAsState()
        val hasActiveSession = hasActiveSession()
        val hasPaidButNotLoggedIn =
            paymentStore.paymentStatusFlow.collectAsState().value && !hasActiveSession
        // A null value means first-run state is not known yet, so nothing is composed.
        val isFirstRun = isFirstRunFlow.value ?: return
        val experimentSnapshot = onboardingExperimentSnapshot ?: return

        // Recomputed only when one of these three keys changes; the snapshot is not a key.
        val startDestination = remember(isFirstRun, hasActiveSession, hasPaidButNotLoggedIn) {
            // For example, first run in the onboarding-after-auth cohort with no session gives
            // login_screen, first run with a session gives onboarding_screen, a returning user
            // with no session in the mandatory cohort gets the login route, and everyone else gets
            // main_screen.
            when {
                isFirstRun && experimentSnapshot.isOnboardingAfterAuthCohort && !hasActiveSession -> {
                    "login_screen"
                }
                isFirstRun -> {
                    "onboarding_screen"
                }
                !hasActiveSession &&
                    shouldShowLoginForUnauthenticatedSnapshot(
                        snapshot = experimentSnapshot,
                        activity = this@MainActivity,
                        paidWithoutSession = hasPaidButNotLoggedIn
                    ) -> {
                    unauthenticatedLoginRoute(hasPaidButNotLoggedIn)
                }
                else -> "main_screen"
            }
        }

        // Keyed on Unit, so it starts once per entry into composition and is not restarted when
        // navController or the snapshot changes.
        LaunchedEffect(Unit) {
            // Skip the replayed current auth state; react only to changes.
            eventBus.isAuthenticated.drop(1).collect { isAuthed ->
                experimentSnapshot.onAuthenticatedChanged(navController, isAuthed)
            }
        }

        DisposableEffect(navController) {
            // Keyed only on navController, so the listener keeps the hasPaidButNotLoggedIn and
            // snapshot values from the composition that created it.
            val listener = NavController.OnDestinationChangedListener { controller, destination, arguments ->
                handleDestinationChanged(
                    navController = navController,
                    activity = this@MainActivity,
                    paidWithoutSession = hasPaidButNotLoggedIn,
                    snapshot = experimentSnapshot,
                    controller = controller,
                    destination = destination,
                    arguments = arguments
                )
            }
            navController.addOnDestinationChangedListener(listener)
            // Removes the listener when the effect leaves composition or navController changes, so
            // an old controller does not keep calling into this activity.
            onDispose {
                navController.removeOnDestinationChangedListener(listener)
            }
        }

        // Keep Compose-side locale marker aligned with host UI when app language changes.
        val configuration = LocalConfiguration.current
        val locale = remember(configuration) { configuration.locales[0] }
        // Keying on the locale string rebuilds the theme and nav graph subtree when the language
        // changes, which also drops any state remembered inside it.
        key(locale.toString()) {
            AppTheme {
                DebugMenuWrapper {
                    // Start destination and cohort flags are passed down here; the onboarding
                    // callback is remembered per vm, so recompositions reuse the same instance.
                    AppNavGraph(
                        navController = navController,
                        startDestination = startDestination,
                        isFirstRun = isFirstRun,
                        isOnboardingAfterAuthCohort = experimentSnapshot.isOnboardingAfterAuthCohort,
                        isLoginCohort = experimentSnapshot.isLoginCohort,
                        isMandatoryLoginCohort = experimentSnapshot.isMandatoryLoginCohort,
                        environment = environment,
                        mainViewModel = mainViewModel,
                        onOnboardingCompleted = remember(vm) { NavigateFromOnboardingReference(vm) }
                    )
                }
            }
        }
    }

    /**
     * As an extension on the snapshot, this gives the collector access to the snapshot through
     * this; a new collector is created for each auth change.
     */
    private suspend fun OnboardingExperimentSnapshot.onAuthenticatedChanged(navController: NavHostController, isAuthed: Boolean) =
        NavigationHolderAuthCollector(navController, this@MainActivity, this).emit(isAuthed)

    private companion object {
        // Bounds the first-run wait for experiments to three seconds before the snapshot is
        // captured.
        private const val EXPERIMENT_READY_TIMEOUT_MS = 3000L
    }
}
