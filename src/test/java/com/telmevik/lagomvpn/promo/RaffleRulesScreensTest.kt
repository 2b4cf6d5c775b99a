/*
 * Composes raffleDestination inside a NavHost that starts on the finished route for the raffle
 * slug spring, wrapped in the app's Koin graph and theme. Before composing, it puts 180 coins on
 * the user's spring raffle at the backend. It then checks that the finished screen shows those
 * coins, opens the full rules from that screen, and navigates straight to the general rules route.
 * The rule order matters: AppKoin (order 0) starts the graph before the compose rule (order 1)
 * composes anything.
 */
package com.telmevik.lagomvpn.promo

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.telmevik.lagomvpn.promo.di.promoModule
import com.telmevik.lagomvpn.promo.navigation.raffleDestination
import com.telmevik.lagomvpn.subscription.AppKoin
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The raffle's finished and rules routes of raffleDestination, with the raffle state from the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RaffleRulesScreensTest {
    @get:Rule(order = 0)
    val app = AppKoin(promoModule)
    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test
    fun finishedScreenShowsTheCoinsAndBothRulesScreensTheirDates() {
        // Metrics are activated as at the app's start, because the raffle screens log them.
        app.activateMetrics()
        runBlocking { get<LoadConfigsUseCase>(LoadConfigsUseCase::class.java).refresh(forceRemote = true) }
        // getOrPut creates the spring progress if the backend has none yet, so the coin count is
        // set either way.
        app.user.raffles.getOrPut("spring") { backend.RaffleProgress() }.coins = 180
        lateinit var nav: NavHostController
        compose.setContent {
            KoinContext(GlobalContext.get()) { AppTheme {
                nav = rememberNavController()
                // The start route carries raffleSlug as a query argument, which is how the
                // finished screen knows to load the spring raffle.
                NavHost(nav, startDestination = "raffle_finished_screen?raffleSlug=spring") {
                    raffleDestination(nav)
                    // An empty main_screen route is registered so that navigation from the raffle
                    // screens to it has a target.
                    composable("main_screen") {}
                }
            } }
        }
        compose.onNodeWithText("Розыгрыш завершен").assertExists()
        // The coins appear only after the screen's own load, so waitUntil polls for up to ten
        // seconds until a node with 180 exists.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("180").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Полные условия розыгрыша").performClick()
        compose.onNodeWithText("в период с 23 мая 2026 г.", substring = true).assertExists()

        // navigate must run on the UI thread. The rules route is reached directly here, not
        // through a button.
        compose.runOnUiThread { nav.navigate("raffle_rules_screen") }
        compose.onNodeWithText("Акция проводится в приложении в сроки, которые будут объявлены", substring = true).assertExists()
    }
}
