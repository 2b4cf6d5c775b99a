/*
 * Shows the billing options of a BillingState as clickable items, either in one column of rows or
 * in a two-column grid of square tiles, and builds the price texts for each item. Each visible
 * option is paired with its index in state.billingOptions, and that index is compared with
 * state.selectedIndex to mark the selected item. For each option, toBillingItemUiModel looks up a
 * Google Play price by the option's ISO 8601 period key and passes it to toBillingPriceTexts,
 * which falls back to string resources when no price matches. A click reports the option's name
 * and id to the caller.
 */
package com.telmevik.lagomvpn.billing.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources

import com.fenvimex.lagomvpn.data.BillingData
import com.fenvimex.lagomvpn.domain.BillingState
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.resources.R

// Billing period keys as ISO 8601 durations ("P1M", "P1Y", …).
private const val BILLING_PERIOD_WEEK = "P1W"
private const val BILLING_PERIOD_MONTH = "P1M"
private const val BILLING_PERIOD_THREE_MONTHS = "P3M"
private const val BILLING_PERIOD_YEAR = "P1Y"

@Composable
fun BillingItemsList(
    state: BillingState,
    isLocked: Boolean = false,
    googlePricesByPeriod: Map<String, GooglePriceUi> = emptyMap(),
    hideTrialOption: Boolean = false,
    /** When true, lay items out in a 2-column grid of square tiles. */
    useSquareItems: Boolean = false,
    onOptionClick: (billingName: String, productId: String) -> Unit,
) {
    val resources = LocalResources.current
    val hasGooglePrices = googlePricesByPeriod.isNotEmpty()
    // When locked, the last option is left out.
    val visibleOptions = remember(isLocked, state.billingOptions, hideTrialOption, hasGooglePrices) {
        // Options are paired with their original index before any are dropped, so selectedIndex
        // still points at the right item; with options a, b, c and isLocked, the pairs (0,a) and
        // (1,b) remain.
        val indexed = state.billingOptions.mapIndexed { index, item -> index to item }
        if (isLocked) indexed.dropLast(1) else indexed
    }

    if (useSquareItems) {
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03)) {
            // Options are grouped two per row, so five options give rows of 2, 2 and 1.
            visibleOptions.chunked(2).forEach { rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
                    verticalAlignment = Alignment.Top
                ) {
                    // The UI model is only rebuilt when the item or the price map changes;
                    // resource lookups go through the LocalResources value read above.
                    rowItems.forEach { (index, item) ->
                        val ui = remember(item, googlePricesByPeriod) {
                            item.toBillingItemUiModel(
                                googlePricesByPeriod,
                                resolveString = { resources.getString(it) },
                                resolveStringWithArg = { id, arg -> resources.getString(id, arg) }
                            )
                        }
                        // The click lambda is remembered per onOptionClick and item, so
                        // recomposition keeps passing the same instance.
                        BillingSquareItem(
                            Modifier.weight(1f),
                            ui.periodTitle,
                            ui.primaryPriceText,
                            ui.secondaryPriceText,
                            state.selectedIndex == index,
                            remember(onOptionClick, item) {
                                { onOptionClick(item.name, item.id) }
                            },
                        )
                    }
                    // A lone tile in the last row gets a Spacer of equal weight, so it keeps half
                    // the width instead of stretching across the row.
                    if (rowItems.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
        // Returning here keeps the column layout below from also being drawn when tiles are used.
        return
    }

    // The list layout uses the larger spacing05 gap between rows, while the grid uses spacing03.
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05)) {
        visibleOptions.forEach { (index, item) ->
            val ui = remember(item, googlePricesByPeriod) {
                item.toBillingItemUiModel(
                    googlePricesByPeriod,
                    resolveString = { resources.getString(it) },
                    resolveStringWithArg = { id, arg -> resources.getString(id, arg) }
                )
            }
            BillingItem(
                periodTitle =  ui.periodTitle,
                primaryPriceText = ui.primaryPriceText,
                secondaryPriceText = ui.secondaryPriceText,
                isSelected = state.selectedIndex == index,
                onClick = remember(onOptionClick, item) {
                    { onOptionClick(item.name, item.id) }
                },

                )
        }
    }
}

// =============================================================================
// Helpers
// =============================================================================

private fun BillingData.toBillingItemUiModel(
    googlePricesByPeriod: Map<String, GooglePriceUi>,
    resolveString: (Int) -> String,
    resolveStringWithArg: (Int, String) -> String
): BillingItemUiModel {

    // The key is null for any period title that isn't one of the four known ones, so such an
    // option never gets a Google price.
    val key = toGoogleBillingPeriodKey()
    val googlePrice = key?.let(googlePricesByPeriod::get)

    val priceTexts = toBillingPriceTexts(
        googlePrice = googlePrice,
        resolveString = resolveString,
        resolveStringWithArg = resolveStringWithArg
    )

    // A weekly option shows its per-week text as the main price. Weekly and monthly options show
    // no secondary text, while three-month and yearly options keep it.
    val isWeekly = periodTitle == R.string.week_1_title
    val hideSecondary = periodTitle == R.string.week_1_title || periodTitle == R.string.month_1_title

    return BillingItemUiModel(
        periodTitle = periodTitle,
        primaryPriceText = if (isWeekly) priceTexts.secondary else priceTexts.primary,
        secondaryPriceText = if (hideSecondary) "" else priceTexts.secondary
    )
}

private fun BillingData.toBillingPriceTexts(
    googlePrice: GooglePriceUi?,
    resolveString: (Int) -> String,
    resolveStringWithArg: (Int, String) -> String
):BillingPriceTexts {

    if (googlePrice != null) {
        // With no monthlyPrice, the main price is used in the per-month text. For a monthly plan
        // priced "$9.99", that text is billing_price_per_month filled with "$9.99".
        val monthly = googlePrice.monthlyPrice
            ?: googlePrice.mainPrice

        return BillingPriceTexts(
            primary = googlePrice.mainPrice,
            secondary = if (periodTitle == R.string.week_1_title) {
                resolveStringWithArg(R.string.billing_price_per_week, googlePrice.mainPrice)
            } else {
                resolveStringWithArg(R.string.billing_price_per_month, monthly)
            }
        )
    }

    // costPerMonth and costNow are string resource ids. The per-month label is always resolved,
    // because it serves as the secondary text and also as the source of the primary price when
    // costNow is null.
    val fallbackSecondary = resolveString(costPerMonth)
    val fallbackCostNow = costNow?.let { resolveString(it).extractFinalPrice() }
    val fallbackPrimary = fallbackCostNow ?: fallbackSecondary.extractAmountOnly()

    return BillingPriceTexts(
        primary = fallbackPrimary,
        secondary = fallbackSecondary.normalizeRecurringLabel()
    )
}

/** Maps a [BillingData] to the ISO 8601 period key used by Google Play Billing. */
private fun BillingData.toGoogleBillingPeriodKey(): String? = when (periodTitle) {
    // The when keys on the periodTitle resource id and matches it against four titles.
    R.string.week_1_title    -> BILLING_PERIOD_WEEK
    R.string.month_1_title   -> BILLING_PERIOD_MONTH
    R.string.month_3_title   -> BILLING_PERIOD_THREE_MONTHS
    R.string.month_12_title  -> BILLING_PERIOD_YEAR
    else                     -> null
}

/**
 * Normalizes this label by removing the extra space around "/" before "mo"/"week".
 * e.g. "$27.99 /mo" -> "$27.99/mo"
 * e.g. "$27.99 / mo" -> "$27.99/mo"
 * e.g. "Just $27.99/mo" -> "Just $27.99/mo" (unchanged)
 * e.g. "$27.99 / week" -> "$27.99/week"
 */
private fun String.normalizeRecurringLabel(): String {
    return when {
        // The contains checks ignore case, but replace does not. Because of this, only lower-case
        // forms such as " /week" or "/ mo" are rewritten. The week forms are checked before the
        // month forms.
        this.contains("/week", ignoreCase = true) || this.contains("/ week", ignoreCase = true) ->
            this.replace(" /week", "/week").replace("/ week", "/week")
        this.contains("/mo", ignoreCase = true) || this.contains("/ mo", ignoreCase = true) ->
            this.replace(" /mo", "/mo").replace("/ mo", "/mo")
        else -> this
    }
}
