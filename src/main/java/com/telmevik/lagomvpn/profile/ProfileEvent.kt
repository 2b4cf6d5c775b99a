/*
 * One-shot signals from the profile logic to its UI: snackbars with a string resource id, region
 * results, an FAQ link and a start signal for binding.
 */
package com.telmevik.lagomvpn.profile

import com.telmevik.lagomvpn.uikit.SnackType

sealed interface ProfileEvent {
    data class Snackbar(val message: Int, val type: SnackType = SnackType.Success) : ProfileEvent
    data object RegionUpdated : ProfileEvent
    data object RegionApplied : ProfileEvent
    data class RegionError(val errorMessage: String) : ProfileEvent
    data class NavigateToFAQ(val faqUrl: String) : ProfileEvent
    data object StartTelegramBinding : ProfileEvent
}
