package com.telmevik.lagomvpn.promo.ui

import com.telmevik.lagomvpn.promo.data.Banner

/**
 * Sealed state for a single banner placement.
 */
sealed interface BannerState {
    /**
     * Hidden means nothing to show. Failures use Error with the cause.
     */
    data object Hidden : BannerState
    data object Loading : BannerState
    data class Success(val banner: Banner) : BannerState
    data class Error(val exception: Throwable) : BannerState
}
