/*
 * Renders server rows and a gradient modifier with the Compose test rule under Robolectric: one
 * test clicks three rows in order and records which callback each click reached, the other samples
 * pixels of a box drawn with purpleLinearGradient.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.main.ConnectionState
import com.telmevik.lagomvpn.main.MainState
import com.telmevik.lagomvpn.main.RatingBottomSheetState
import com.telmevik.lagomvpn.uikit.modifiers.purpleLinearGradient
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.vpn_gate.ServerSubscriptionAccess
import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import com.telmevik.lagomvpn.vpn_gate.model.Server
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The server list's rows: who may pick a server and who is sent to the paywall. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ServerRowsTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * All three servers have PRO access, so each row's behaviour depends on the composable and
     * flags used, not on the server.
     */
    private val pro = Server("p", ServerConfig("", "Oslo", ServerSubscriptionAccess.PRO), 30)
    private val expiredTrial = Server("t", ServerConfig("", "Lima", ServerSubscriptionAccess.PRO), 30)
    private val gated = Server("g", ServerConfig("", "Riga", ServerSubscriptionAccess.PRO), 30)
    private val state = MainState(ConnectionState.Disconnected, ratingBottomSheetState = RatingBottomSheetState())

    @Test
    fun lockedRowsOpenThePaywallAndOnlyAccessibleRowsPickTheServer() {
        // Both callbacks append to one list, so its order matches the order of clicks.
        val events = mutableListOf<String>()
        val billing = { events += "billing" }
        val pick = { server: Server -> events += server.id }
        compose.setContent {
            AppTheme {
                LazyColumn {
                    // ServerItemWithAccess returns an item lambda, called with the item scope and
                    // index 0 to draw the single server.
                    item { ServerItemWithAccess(listOf(pro), false, true, true, state, billing, pick)(this, 0) }
                    // Same call as above except the first flag is true, which the test expects to
                    // route the click to billing instead of pick.
                    item { ServerItemWithAccess(listOf(expiredTrial), true, true, true, state, billing, pick)(this, 0) }
                    item { ServerItemPaymentGated(listOf(gated), true, billing)(this, 0) }
                }
            }
        }
        // Clicks follow row order, giving the expected p, billing, billing.
        listOf("Oslo", "Lima", "Riga").forEach { compose.onNodeWithText(it).performClick() }
        // runOnIdle waits until Compose is idle, so every click's callback has run before the
        // check.
        compose.runOnIdle { assertEquals(listOf("p", "billing", "billing"), events) }
    }

    /** The trial-expired row's gradient, in custom colours, meets half-way at the row's centre. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCustomLinearGradientIsCenteredOnItsRow() {
        // NATIVE graphics mode makes captureToImage return actually drawn pixels.
        compose.setContent {
            // angle = 0f runs the gradient across the 300 dp width.
            Box(Modifier.size(300.dp, 10.dp).testTag("row").purpleLinearGradient(startColor = Color.Red, endColor = Color.Blue, angle = 0f))
        }
        val pixels = compose.onNodeWithTag("row").captureToImage().toPixelMap()
        val middle = pixels[pixels.width / 2, pixels.height / 2]
        // A red-to-blue blend has equal red and blue channels at its midpoint; 0.02 allows for
        // pixel rounding.
        assertEquals(middle.red, middle.blue, 0.02f)
    }
}
