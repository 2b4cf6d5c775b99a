/*
 * Base activity that applies the saved language before the context is attached, asks Crowdin once
 * per process to refresh translations, and hosts a Compose navigation tree that subclasses supply.
 * The language tag in locale_prefs is read in attachBaseContext and written by setAppLocale, which
 * also clears the per-process flag so the next onCreate fetches again. Events from the shared view
 * model are collected while the composition lives and become navigation calls on the controller
 * the subclass renders. A locale change ends in recreate(), either at once or after the
 * configuration change that follows on API 33+.
 */
package com.telmevik.lagomvpn.common

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.BaseContextWrappingDelegate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.core.content.edit
import androidx.core.os.LocaleListCompat
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.lorrorex.platform.Crowdin
import com.lorrorex.platform.LoadingStateListener
import com.telmevik.lagomvpn.extensions.isQPlus
import com.telmevik.lagomvpn.extensions.isTPlus
import com.telmevik.lagomvpn.navigation.raffleFinishedRoute
import com.telmevik.lagomvpn.navigation.raffleRoute
import com.telmevik.lagomvpn.util.LocaleManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

abstract class CommonActivity : AppCompatActivity(), LocaleManager {
    /**
     * Resolved lazily through Koin; its eventsFlow drives EventsHandler.
     */
    val vm: CommonActivityViewModel by viewModel()

    /**
     * Held only while a fetch is outstanding, so onDestroy can unregister it if the activity dies
     * first.
     */
    private var crowdinLoadingListener: LoadingStateListener? = null
    /**
     * Set only on API 33+ by setAppLocale, and consumed by the next onConfigurationChanged.
     */
    private var pendingLocaleChange = false

    companion object {
        private const val LOCALE_PREFS = "locale_prefs"
        private const val KEY_LOCALE = "selected_locale"
        /**
         * Kept in the companion, so every CommonActivity instance shares it and it survives
         * recreate(); only a new process or setAppLocale resets it.
         */
        private var crowdinRecreated = false
    }

    override fun attachBaseContext(newBase: Context) {
        // Apply the stored locale before Crowdin wraps the context.
        val prefs = newBase.getSharedPreferences(LOCALE_PREFS, MODE_PRIVATE)
        // A null tag means no language was chosen yet, so the system configuration is kept.
        val stored = prefs.getString(KEY_LOCALE, null)

        val base =
            if (stored != null) {
                val locale = Locale.forLanguageTag(stored)
                // Copies the current configuration so only the locale differs: a stored "de"
                // yields a German-resource context while density and orientation stay as they
                // were.
                val config = Configuration(newBase.resources.configuration)
                config.setLocale(locale)
                newBase.createConfigurationContext(config)
            } else {
                newBase
            }
        super.attachBaseContext(Crowdin.wrapContext(base))
    }

    override fun getDelegate(): androidx.appcompat.app.BaseContextWrappingDelegate =
        BaseContextWrappingDelegate(super.getDelegate())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fetch translations on first creation, but only once per process.
        // Without this guard, every recreate() after loaded data would fetch and recreate again.
        if (!crowdinRecreated) {
            crowdinRecreated = true
            val listener =
                object : LoadingStateListener {
                    // Runs at most once, because the listener removes itself first; runOnUiThread
                    // puts recreate() on the main thread whatever thread delivers the callback.
                    override fun onDataChanged() {
                        crowdinLoadingListener = null
                        Crowdin.unregisterDataLoadingObserver(this)
                        runOnUiThread { recreate() }
                    }

                    // The listener is dropped without recreating, and the flag stays set, so
                    // nothing retries in this process unless setAppLocale clears it.
                    override fun onFailure(throwable: Throwable) {
                        crowdinLoadingListener = null
                        Crowdin.unregisterDataLoadingObserver(this)
                    }
                }
            // Stored before registering so onDestroy can remove it even if no callback ever
            // arrives.
            crowdinLoadingListener = listener
            Crowdin.registerDataLoadingObserver(listener)
            Crowdin.forceUpdate(this)
        }

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        if (isQPlus()) { //This additional config make more transparent navigation buttons on gesture navigation
            window.isNavigationBarContrastEnforced = false
        }

        // The same controller goes to the subclass graph and to the event handler, so events
        // navigate inside that graph.
        setContent {
            val navController = rememberNavController()
            NavigationHolder(navController)
            EventsHandler(vm.eventsFlow, navController)
        }
    }

    @Composable abstract fun NavigationHolder(navController: NavHostController)

    @Composable
    private fun EventsHandler(eventsFlow: Flow<CommonActivityEvent>, navController: NavHostController) {
        val scope = rememberCoroutineScope()
        // Keyed on the flow: a new flow restarts collection, and leaving composition cancels the
        // job.
        DisposableEffect(eventsFlow) {
            val job =
                scope.launch {
                    eventsFlow.collect { event ->
                        when (event) {
                            is CommonActivityEvent.OpenSubscriptionPromo -> {
                                // Pops everything up to and including the start destination, so
                                // the promo becomes the only entry; launchSingleTop avoids
                                // stacking a second promo.
                                navController.navigate("subscription_promo_screen") {
                                    popUpTo(navController.graph.findStartDestination().id) {
                                        inclusive = true
                                    }
                                    launchSingleTop = true
                                }
                            }
                            is CommonActivityEvent.OpenRaffle -> {
                                // Resets the stack to a single main_screen, then pushes the raffle
                                // on top so Back returns to main; a null slug is passed to
                                // raffleRoute unchanged.
                                navController.navigate("main_screen") {
                                    popUpTo(0) { inclusive = true }
                                    launchSingleTop = true
                                }
                                navController.navigate(raffleRoute(event.slug)) {
                                    launchSingleTop = true
                                }
                            }
                            is CommonActivityEvent.OpenRaffleFinished -> {
                                // Same two-step reset as OpenRaffle, ending on the finished-raffle
                                // route.
                                navController.navigate("main_screen") {
                                    popUpTo(0) { inclusive = true }
                                    launchSingleTop = true
                                }
                                navController.navigate(raffleFinishedRoute(event.slug)) {
                                    launchSingleTop = true
                                }
                            }
                        }
                    }
                }
            onDispose { job.cancel() }
        }
    }

    override fun onDestroy() {
        // Runs when the activity dies before Crowdin reports, so the observer no longer holds this
        // activity.
        crowdinLoadingListener?.let {
            Crowdin.unregisterDataLoadingObserver(it)
            crowdinLoadingListener = null
        }
        super.onDestroy()
    }

    override fun setAppLocale(languageCode: String) {
        // Saved first so the recreated activity's attachBaseContext reads the new tag.
        getSharedPreferences(LOCALE_PREFS, MODE_PRIVATE)
            .edit {
                putString(KEY_LOCALE, languageCode)
            }
        // Reset so Crowdin fetches translations for the new locale
        crowdinRecreated = false
        if (isTPlus()) {
            // On API 33+, the locale change is finished in onConfigurationChanged().
            pendingLocaleChange = true
        }
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageCode))
        if (!isTPlus()) {
            // Below API 33, recreate right away to apply the new locale.
            recreate()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any configuration change clears the flag and recreates, as long as a locale change is
        // pending.
        if (pendingLocaleChange) {
            pendingLocaleChange = false
            // Recreate so the new locale and its Crowdin translations are applied.
            recreate()
        }
    }
}
