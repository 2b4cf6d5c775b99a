package com.telmevik.lagomvpn.billing.components

import androidx.annotation.StringRes

/**
 * periodTitle holds a string resource id; prices are ready-to-show text.
 */
private data class BillingItemUiModel(
    @StringRes val periodTitle: Int,
    val primaryPriceText: String,
    val secondaryPriceText: String,
)
