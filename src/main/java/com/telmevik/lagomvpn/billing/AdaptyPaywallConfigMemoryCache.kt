/*
 * Caches localized paywall view configurations in memory, keyed by placement id and locale joined
 * with a colon. For example, MAIN with "en" becomes "MainScreen_offerwall_button_tap:en". Access
 * is synchronized, and entries are never evicted.
 */
package com.telmevik.lagomvpn.billing

import com.adapty.ui.AdaptyUI

internal object AdaptyPaywallConfigMemoryCache {
    private val configurations = mutableMapOf<String, AdaptyUI.LocalizedViewConfiguration>()

    fun get(
        placementId: String,
        locale: String,
    ): AdaptyUI.LocalizedViewConfiguration? = synchronized(this) {
        configurations[cacheKey(placementId, locale)]
    }

    fun put(
        placementId: String,
        locale: String,
        configuration: AdaptyUI.LocalizedViewConfiguration,
    ) = synchronized(this) {
        configurations[cacheKey(placementId, locale)] = configuration
    }

    private fun cacheKey(
        placementId: String,
        locale: String,
    ): String = "$placementId:$locale"
}
