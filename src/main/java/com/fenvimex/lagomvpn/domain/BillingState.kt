/*
 * Holds the paywall screen state: the tariff list, the selected entry, loading flags, an error
 * text, and whether the navigate-to-Tg bottom sheet is shown.
 */
package com.fenvimex.lagomvpn.domain

import com.fenvimex.lagomvpn.data.BillingData

data class BillingState(
    val selectedIndex: Int = 0,
    val billingOptions: List<BillingData> = emptyList(),

    val isLoading: Boolean = false,
    val showNavigateToTgBottomSheet: Boolean = false,
    val isLoadingProviders: Boolean = false,
    val errorMessage: String = ""
) {
    /**
     * Both helpers return a modified copy and leave the receiver unchanged, because the state is
     * immutable.
     */
    fun showNavigateToTgBottomSheet(): BillingState {
        return copy(
            showNavigateToTgBottomSheet = true
        )
    }
    fun hideNavigateToTgBottomSheet(): BillingState {
        return copy(
            showNavigateToTgBottomSheet = false
        )
    }
}
