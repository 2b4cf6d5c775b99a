/*
 * Holds the display values for one row of a limited tariff offer.
 */
package com.telmevik.lagomvpn.billing.experiments

import androidx.annotation.StringRes

/**
 * The prices come as ready-formatted strings, and periodTitleRes is a string resource ID that the
 * UI must resolve.
 */
data class LimitedTariffItemUi(
    val index: Int,
    val tariffId: String,
    @param:StringRes val periodTitleRes: Int,
    val totalDiscountPercent: Int,
    val originalPrice: String,
    val discountedPrice: String,
    val discountedRecurringPrice: String,
    val originalPriceWithPeriod: String,
    val discountedPriceWithPeriod: String,
    val dailyPriceNote: String,
)
