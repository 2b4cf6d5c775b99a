/*
 * Routes events from Adapty's paywall UI to three callbacks held in shared mutable fields; an
 * event whose callback is null is dropped. Close actions and the custom Restore action go to
 * onClose and onOpenSupport. Successful purchases and restores hand the profile to
 * onPurchaseProfile. Unmatched actions and unsuccessful purchase results fall back to the default
 * listener.
 */
package com.telmevik.lagomvpn.billing

import android.content.Context
import com.adapty.errors.AdaptyError
import com.adapty.models.AdaptyPaywallProduct
import com.adapty.models.AdaptyProfile
import com.adapty.models.AdaptyPurchaseResult
import com.adapty.ui.AdaptyUI
import com.adapty.ui.listeners.AdaptyUiDefaultEventListener

internal object AdaptyListenerBridge {

    var onClose: (() -> Unit)? = null
    var onPurchaseProfile: ((AdaptyProfile) -> Unit)? = null
    var onOpenSupport: (() -> Unit)? = null

    val listener = object : AdaptyUiDefaultEventListener() {
        override fun onActionPerformed(action: AdaptyUI.Action, context: android.content.Context) {
            when {
                action == AdaptyUI.Action.Close -> onClose?.invoke()
                action is AdaptyUI.Action.Custom && action.customId == "Restore" -> onOpenSupport?.invoke()
                else -> super.onActionPerformed(action, context)
            }
        }

        override fun onPurchaseFinished(
            purchaseResult: AdaptyPurchaseResult,
            product: AdaptyPaywallProduct,
            context: android.content.Context,
        ) {
            if (purchaseResult is AdaptyPurchaseResult.Success) {
                onPurchaseProfile?.invoke(purchaseResult.profile)
            } else {
                super.onPurchaseFinished(purchaseResult, product, context)
            }
        }

        override fun onRestoreSuccess(profile: AdaptyProfile, context: android.content.Context) {
            onPurchaseProfile?.invoke(profile)
        }

        // Restore failures skip the superclass and open support instead, the same route as the
        // Restore button.
        override fun onRestoreFailure(error: AdaptyError, context: android.content.Context) {
            onOpenSupport?.invoke()
        }
    }
}
