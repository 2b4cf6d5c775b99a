/*
 * Turns a remote-config banner placement into the banners the UI shows, in config order. It drops
 * banners that the caller's filter rejects or that have no image URL, and gives each remaining
 * banner an analytics ID, which is also used as the item id.
 */
@file:JvmName("PromoDisplayBannerKt")

package com.telmevik.lagomvpn.promo.ui

import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerConfig
import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerPlacementConfig
import com.telmevik.lagomvpn.uikit.PromoBannerItem

/**
 * Convert [PromoBannerPlacementConfig] banners to display banners (filter no imageUrl, assign analytics IDs, map result).
 */
fun PromoBannerPlacementConfig.toDisplayBanners(
    keyPrefix: String,
    legacyHashKeys: Boolean = false,
    bannerFilter: (PromoBannerConfig) -> Boolean = { true },
): List<PromoDisplayBanner> {
    return banners.mapIndexedNotNull { index, banner ->
        if (!bannerFilter(banner)) return@mapIndexedNotNull null
        val imageUrl = banner.imageUrl ?: return@mapIndexedNotNull null
        // A non-blank configured id wins: prefix "home" and id "spring" give "home_id_spring".
        // Otherwise the ID falls back to the banner's position in the unfiltered list, so skipped
        // banners leave gaps. Legacy mode also mixes in the image URL hash and maxShows, with null
        // counted as 0.
        val analyticsId = if (!banner.id.isNullOrBlank()) {
            "${keyPrefix}_id_${banner.id}"
        } else if (legacyHashKeys) {
            "${keyPrefix}_${index}_${(imageUrl.hashCode() * 31 + (banner.maxShows ?: 0))}"
        } else {
            "${keyPrefix}_$index"
        }
        PromoDisplayBanner(
            item = PromoBannerItem(
                id = analyticsId,
                imageUrl = imageUrl,
                title = banner.title,
                actionUrl = banner.actionUrl,
                isDismissible = banner.isDismissible,
            ),
            analyticsId = analyticsId,
            analyticsName = banner.title ?: "",
            maxShows = banner.maxShows,
            reshowAfterDays = banner.reshowAfterDays,
        )
    }
}
