// Stand-in for the Adapty SDK (com.adapty, not served): the members the app calls. Nothing is sold
// here and no server is asked: activation is a local flag, and a placement has no paywall with a
// view configuration and a profile no access level unless a test's own call puts one in
// (setPaywallForTest); the paywall screen of AdaptyUI is a plain stand-in as well.
package com.adapty

import android.content.Context
import com.adapty.errors.AdaptyError
import com.adapty.models.AdaptyConfig
import com.adapty.models.AdaptyPaywall
import com.adapty.models.AdaptyPlacementFetchPolicy
import com.adapty.utils.AdaptyLogLevel
import com.adapty.utils.AdaptyResult
import com.adapty.utils.ErrorCallback
import com.adapty.utils.FileLocation

object Adapty {
    @Volatile
    private var config: AdaptyConfig? = null
    private var customerUserId: String? = null
    private val paywalls = mutableMapOf<String, AdaptyPaywall>()

    private var logLevel = AdaptyLogLevel.ERROR

    fun isActivated(): Boolean = config != null

    fun activate(context: Context, config: AdaptyConfig) {
        this.config = config
    }

    fun setLogLevel(level: AdaptyLogLevel) {
        logLevel = level
    }

    /**
     * The file location is ignored and no fallback paywalls are loaded here; the callback only
     * reports whether activate was called.
     */
    fun setFallback(location: FileLocation, callback: ErrorCallback) {
        callback.onResult(notActivatedError())
    }

    fun identify(customerUserId: String, callback: ErrorCallback) {
        val error = notActivatedError()
        if (error == null) this.customerUserId = customerUserId
        callback.onResult(error)
    }

    fun logout(callback: ErrorCallback) {
        val error = notActivatedError()
        if (error == null) customerUserId = null
        callback.onResult(error)
    }

    /** The paywall a test put in for [placementId], else one without a view configuration. */
    fun getPaywall(
        placementId: String,
        locale: String,
        fetchPolicy: AdaptyPlacementFetchPolicy,
        callback: (AdaptyResult<AdaptyPaywall>) -> Unit,
    ) {
        // locale and fetchPolicy are ignored, and the callback runs at once on the calling thread,
        // where the SDK asks its servers.
        val error = notActivatedError()
        val paywall = synchronized(paywalls) { paywalls[placementId] }
            ?: AdaptyPaywall(placementId, hasViewConfiguration = false)
        callback(if (error != null) AdaptyResult.Error(error) else AdaptyResult.Success(paywall))
    }

    /** Stand-in only, for tests: what [getPaywall] answers for the paywall's placement. */
    fun setPaywallForTest(paywall: AdaptyPaywall?, placementId: String = paywall!!.placementId) {
        synchronized(paywalls) {
            if (paywall == null) paywalls.remove(placementId) else paywalls[placementId] = paywall
        }
    }

    private fun notActivatedError(): AdaptyError? =
        if (config == null) AdaptyError("Adapty is not activated") else null
}
