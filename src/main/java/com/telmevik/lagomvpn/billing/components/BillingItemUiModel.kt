package com.telmevik.lagomvpn.billing.components

import androidx.annotation.StringRes

/**
 * Model containing UI-ready strings for the three parts of a [BillingItem].
 *
 * @property periodTitle   String resource id of the period title.
 * @property primaryPriceText main price label (from Google, else server price).
 * @property secondaryPriceText per-period price label; empty for weekly and monthly options.
 */
internal data class BillingItemUiModel(
    @StringRes val periodTitle: Int,
    val primaryPriceText: String,
    val secondaryPriceText: String,
)
