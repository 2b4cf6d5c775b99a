package com.telmevik.lagomvpn.remote_config.data.model

/**
 * Single promo banner from the remote configuration.
 *
 * [startAtMillis] and [endAtMillis] are epoch millis and are null when the
 * corresponding bound is not set.
 */
data class PromoBannerConfig(
    val isEnabled: Boolean = false,
    val imageUrl: String? = null,
    val actionUrl: String? = null,
    val title: String? = null,
    val maxShows: Int? = null,
    val isDismissible: Boolean = false,
    val tariffIds: List<String> = emptyList(),
    val id: String? = null,
    val startAtMillis: Long? = null,
    val endAtMillis: Long? = null,
    val regions: List<String> = emptyList(),
    val reshowAfterDays: Int? = null,
) {
    /** A banner can only be shown when it is enabled and has a non-blank image URL. */
    val isDisplayable: Boolean
        get() = isEnabled && !imageUrl.isNullOrBlank()

    /**
     * Does this banner target the user's current tariff? An empty [tariffIds] list
     * means "show for everyone".
     */
    fun matchesTariff(tariffId: String?): Boolean =
        tariffIds.isEmpty() || tariffId in tariffIds

    /**
     * Does this banner target the user's current region? An empty [regions] list means
     * "show in every region". Comparison is case-insensitive ("us" matches "US").
     */
    fun matchesRegion(regionCode: String?): Boolean =
        regions.isEmpty() || regions.any { it.equals(regionCode, ignoreCase = true) }

    /**
     * Is this banner inside its optional [startAtMillis]..[endAtMillis] window at
     * [nowMillis]? A missing bound leaves that end open. The start bound is inclusive,
     * the end bound exclusive.
     */
    fun isActiveAt(nowMillis: Long): Boolean {
        // With startAtMillis = 1000 and endAtMillis = 2000, times 1000 through 1999 are active and
        // 2000 is not.
        if (startAtMillis != null && nowMillis < startAtMillis) return false
        // When endAtMillis is not after startAtMillis, no time passes both checks, so such a
        // banner is never active.
        if (endAtMillis != null && nowMillis >= endAtMillis) return false
        // With both bounds null, every time is active.
        return true
    }
}
