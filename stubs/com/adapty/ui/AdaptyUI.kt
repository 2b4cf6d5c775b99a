// Stand-in for Adapty UI (com.adapty.ui, not served; see com.adapty.Adapty): a view configuration
// exists only for a paywall that has one, and the paywall screen is a plain panel whose one
// button sends the Close action; it sells nothing.
package com.adapty.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.adapty.errors.AdaptyError
import com.adapty.models.AdaptyPaywall
import com.adapty.models.AdaptyPaywallProduct
import com.adapty.ui.listeners.AdaptyUiDefaultEventListener
import com.adapty.utils.AdaptyResult

object AdaptyUI {
    class LocalizedViewConfiguration(val paywall: AdaptyPaywall)

    sealed class Action {
        data object Close : Action()
        class Custom(val customId: String) : Action()
    }

    fun getViewConfiguration(
        paywall: AdaptyPaywall,
        callback: (AdaptyResult<LocalizedViewConfiguration>) -> Unit,
    ) {
        callback(
            if (paywall.hasViewConfiguration) AdaptyResult.Success(LocalizedViewConfiguration(paywall))
            else AdaptyResult.Error(AdaptyError("Paywall ${paywall.placementId} has no view configuration"))
        )
    }
}

/**
 * products are ignored, and only the placement id and a Close button are shown; the SDK's screen
 * renders the configured paywall and its purchases.
 */
@Composable
fun AdaptyPaywallScreen(
    viewConfiguration: AdaptyUI.LocalizedViewConfiguration,
    products: List<AdaptyPaywallProduct>?,
    eventListener: AdaptyUiDefaultEventListener,
) {
    val context: Context = LocalContext.current
    Column {
        Text("Paywall ${viewConfiguration.paywall.placementId}")
        Button(onClick = { eventListener.onActionPerformed(AdaptyUI.Action.Close, context) }) {
            Text("Close")
        }
    }
}
