/*
 * Two badge sizes; DiscountBadge always passes S.
 */
package com.telmevik.lagomvpn.uikit

/**
 * Sizes of [LagomTextBadge]; each maps to a [LagomTextBadgeStyle] through [style].
 */
enum class LagomTextBadgeSize {
    S,
    M,
}
