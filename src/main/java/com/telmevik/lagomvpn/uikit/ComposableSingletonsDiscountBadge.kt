/*
 * Holds one composable lambda that renders DiscountBadge with a fixed discount of 25.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.runtime.Composable

/**
 * Пример бейджа скидки на 25%.
 */
internal object ComposableSingletonsDiscountBadge {

    val discountBadgePreview: @Composable () -> Unit = {
        DiscountBadge(
            discount = 25
        )
    }
}
