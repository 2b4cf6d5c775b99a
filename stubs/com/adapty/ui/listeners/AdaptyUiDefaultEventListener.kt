// Stand-in for Adapty UI's default event listener (see com.adapty.Adapty): the defaults do nothing.
package com.adapty.ui.listeners

import android.content.Context
import com.adapty.errors.AdaptyError
import com.adapty.models.AdaptyPaywallProduct
import com.adapty.models.AdaptyProfile
import com.adapty.models.AdaptyPurchaseResult
import com.adapty.ui.AdaptyUI

open class AdaptyUiDefaultEventListener {
    /**
     * Does nothing on Close here, where the SDK's default closes the screen.
     */
    open fun onActionPerformed(action: AdaptyUI.Action, context: Context) {}

    open fun onPurchaseFinished(
        purchaseResult: AdaptyPurchaseResult,
        product: AdaptyPaywallProduct,
        context: Context,
    ) {}

    open fun onRestoreSuccess(profile: AdaptyProfile, context: Context) {}

    open fun onRestoreFailure(error: AdaptyError, context: Context) {}
}
