/*
 * Shows BillingBottomSheet in a NavHost whose start destination is "main", with a signed-in user
 * under the limited_new_tarrifs experiment. Closing the sheet the first time navigates to the
 * one-time offer. Continue there navigates to the payment route with the discounted tariff and
 * YOOKASSA, which the test reads from the back stack arguments. After returning to main and
 * reopening the sheet, a second close stays on main because the offer was already shown once.
 */
package com.telmevik.lagomvpn.billing

import android.app.Application
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.telmevik.lagomvpn.billing.navigation.oneTimeOfferDestination
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.varioqub.ExperimentFetcherImpl
import feature.payment.domain.TariffCatalog
import com.yandex.varioqub.appmetricaadapter.AppMetricaAdapter
import com.yandex.varioqub.config.Varioqub
import com.yandex.varioqub.config.VarioqubSettings
import org.junit.After
import org.koin.compose.KoinContext
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The native paywall sheet and the one-time offer with the billing view model from Koin, under the
 * limited-offer experiment, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingBottomSheetTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * tearDown stops it after clearing the experiment property.
     */
    private val app = BillingTestApp()

    @After
    fun tearDown() {
        // The fetch after the clear drops the experiment, so later tests do not see it.
        System.clearProperty("varioqub.limited_new_tarrifs")
        ExperimentFetcherImpl().fetchConfig { _, _ -> }
        app.stop()
    }

    @Test
    fun closingOpensTheOneTimeOfferOnceWhoseContinuePaysTheDiscountedTariff() {
        app.signIn()
        Varioqub.init(VarioqubSettings.Builder("client").build(), AppMetricaAdapter(app.context), app.context)
        System.setProperty("varioqub.limited_new_tarrifs", "1_minus_10_all")
        ExperimentFetcherImpl().fetchConfig { _, _ -> }
        // Assigned during composition, so it is read only after setContent.
        lateinit var nav: NavHostController
        // State, so setting open to true in runOnIdle shows the sheet again.
        var open by mutableStateOf(true)
        // Counts the sheet's dismiss calls, which the waits use to know each close was handled.
        var dismissed = 0
        compose.setContent {
            KoinContext { AppTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = "main") {
                    composable("main") {
                        // The sheet is composed only while open is true, and its dismiss callback
                        // sets open back to false.
                        if (open) BillingBottomSheet(
                            rememberModalBottomSheetState(skipPartiallyExpanded = true),
                            onDismissRequest = { open = false; dismissed++ },
                            onPrivacyPolicyClicked = {},
                            navHostController = nav,
                        )
                    }
                    oneTimeOfferDestination(nav)
                    // An empty screen whose only role is to make the route navigable, so its
                    // arguments can be read from the back stack.
                    composable("payment/{tariffId}/{providerId}") {}
                }
            } }
        }
        compose.onNodeWithText("PRO from 249 ₽").assertExists()  // the year plan's monthly price
        compose.onNodeWithContentDescription("Close").performClick()
        compose.waitUntil { dismissed == 1 }
        // The first close leads to the offer screen.
        assertEquals("one_time_offer_screen", nav.currentDestination?.route)

        compose.onNodeWithText("Continue").performClick()
        // This waits until navigation has reached the payment route, which has a providerId.
        app.idleUntil { nav.currentBackStackEntry?.arguments?.getString("providerId") != null }
        val args = nav.currentBackStackEntry!!.arguments!!
        assertEquals(TariffCatalog.PRO_ONE_MONTH_LIMITED_10_PERCENT to "YOOKASSA", args.getString("tariffId") to args.getString("providerId"))

        // Popping back to "main" and reopening the sheet happen together on the idle composition.
        compose.runOnIdle { nav.popBackStack("main", inclusive = false); open = true }
        compose.onNodeWithContentDescription("Close").performClick()
        compose.waitUntil { dismissed == 2 }
        // The second close navigates nowhere: the back stack stays on main.
        assertEquals("main", nav.currentDestination?.route)  // the offer was shown once already
    }
}
