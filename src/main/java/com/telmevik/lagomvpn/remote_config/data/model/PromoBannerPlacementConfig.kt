package com.telmevik.lagomvpn.remote_config.data.model

/**
 * Configuration for a single promo banner placement.
 *
 * [banners] is the list to render. Each banner is a [PromoBannerConfig]; only
 * those with `isEnabled = true` and a non-blank [PromoBannerConfig.imageUrl]
 * are displayable.
 *
 * [autoScrollSeconds] is the per-slide interval; values below 1 are clamped
 * to 1 when converted via [autoScrollIntervalMs].
 */
data class PromoBannerPlacementConfig(
    val banners: List<PromoBannerConfig> = emptyList(),
    val autoScrollEnabled: Boolean = true,
    val autoScrollSeconds: Int = 3,
) {
    /** Carousel interval in millis, or null when auto-scroll is disabled. */
    val autoScrollIntervalMs: Long?
        get() = if (autoScrollEnabled) autoScrollSeconds.coerceAtLeast(1) * 1000L else null
}
