package com.telmevik.lagomvpn.promo.ui

import com.telmevik.lagomvpn.uikit.PromoBannerItem

/**
 * A promo banner with display and analytics metadata.
 */
data class PromoDisplayBanner(
    val item: PromoBannerItem,
    val analyticsId: String,
    val analyticsName: String,
    val maxShows: Int? = null,
    val reshowAfterDays: Int? = null,
)
