@file:JvmName("PromoBannerConfigKt")

package com.telmevik.lagomvpn.remote_config.data.model

/**
 * Returns this placement with only the banners that are displayable and target
 * [tariffId] (see [PromoBannerConfig.matchesTariff]), the user's [regionCode]
 * (see [PromoBannerConfig.matchesRegion]), and are inside their optional
 * start/end window at [nowMillis] (see [PromoBannerConfig.isActiveAt]).
 * The carousel settings are preserved.
 */
fun PromoBannerPlacementConfig.filteredFor(
    tariffId: String?,
    regionCode: String?,
    nowMillis: Long = System.currentTimeMillis(),
): PromoBannerPlacementConfig = copy(
    banners = banners.filter {
        // A null tariffId or regionCode passes only banners whose matching list is empty, since
        // neither list can hold null. Kept banners stay in their configured order.
        it.isDisplayable &&
            it.matchesTariff(tariffId) &&
            it.matchesRegion(regionCode) &&
            it.isActiveAt(nowMillis)
    },
)
