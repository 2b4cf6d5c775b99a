/*
 * Immutable state for the offer screen: string resource ids, the item list and the starting
 * selection, filled in by toLimitedNewTariffsOffer.
 */
package com.telmevik.lagomvpn.billing.experiments

import androidx.annotation.StringRes

data class LimitedNewTariffsOfferUi(
    @StringRes
    val targetTitleRes: Int,
    val useSquareItems: Boolean,
    val totalDiscountPercent: Int,
    val items: List<LimitedTariffItemUi>,
    val initialSelectedItemIndex: Int,
    @StringRes
    val exitConfirmationTitleRes: Int,
)
