// Stand-in for the Adapty SDK's models (see com.adapty.Adapty).
package com.adapty.models

class AdaptyConfig private constructor(val apiKey: String, val localAccessLevelAllowed: Boolean) {
    class Builder(private val apiKey: String) {
        private var localAccessLevelAllowed = false

        fun withLocalAccessLevelAllowed(allowed: Boolean): Builder =
            apply { localAccessLevelAllowed = allowed }

        fun build(): AdaptyConfig = AdaptyConfig(apiKey, localAccessLevelAllowed)
    }
}

/**
 * Holds only the placement id and the view-configuration flag; the SDK's paywall also carries its
 * products and remote config.
 */
class AdaptyPaywall(val placementId: String, val hasViewConfiguration: Boolean)

enum class AdaptyPlacementFetchPolicy { ReloadRevalidatingCacheData }

class AdaptyProfile(val accessLevels: Map<String, AccessLevel> = emptyMap()) {
    class AccessLevel(val id: String, val isActive: Boolean)
}

class AdaptyPaywallProduct(val vendorProductId: String)

sealed class AdaptyPurchaseResult {
    class Success(val profile: AdaptyProfile) : AdaptyPurchaseResult()
}
