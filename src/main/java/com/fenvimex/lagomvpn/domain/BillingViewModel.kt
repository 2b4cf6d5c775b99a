package com.fenvimex.lagomvpn.domain

import com.fenvimex.lagomvpn.billing.TariffConstants
import com.fenvimex.lagomvpn.data.BillingData
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.resources.R

internal fun billingInitialState(): BillingState {

    val tariffSet = TariffConstants.getCurrentPaywallTariffSet()

    val prices = PaywallPriceRes(
        weekly = getWeeklyPriceRes(),

        oneMonthMonthly = R.string.paywall_1_month_per_month_price_increase_40,
        oneMonthFull = R.string.paywall_1_month_full_price_increase_40,

        threeMonthsMonthly = R.string.paywall_3_month_per_month_price_increase_40,
        threeMonthsTotal = R.string.paywall_3_month_full_price_increase_40,

        yearMonthly = R.string.paywall_12_month_per_month_price_increase_40,
        yearTotal = R.string.paywall_12_month_full_price_increase_40
    )

    // listOfNotNull drops the weekly option when its experiment is off, leaving three options.
    // With selectedIndex defaulting to 0, the weekly plan is preselected when present, otherwise
    // the one-month plan.
    val options = listOfNotNull(
        createWeeklyBillingOption(prices),

        BillingData(
            id = tariffSet.oneMonth,
            name = "PRO_ONE_MONTH",
            periodTitle = R.string.month_1_title,
            costPerMonth = prices.oneMonthMonthly,
            costNow = prices.oneMonthFull
        ),

        BillingData(
            id = tariffSet.threeMonths,
            name = "PRO_THREE_MONTHS",
            periodTitle = R.string.month_3_title,
            costPerMonth = prices.threeMonthsMonthly,
            costNow = prices.threeMonthsTotal
        ),

        BillingData(
            id = tariffSet.oneYear,
            name = "PRO_YEAR",
            periodTitle = R.string.month_12_title,
            costPerMonth = prices.yearMonthly,
            costNow = prices.yearTotal
        )
    )

    return BillingState(
        billingOptions = options
    )
}

private fun createWeeklyBillingOption(prices: PaywallPriceRes): BillingData? {
    // A null result removes the weekly plan from the option list.
    if (!ExperimentManager.isWeeklyTariffEnabled) return null

    // If neither price flag is set, this falls back to the same id as the 99 variant.
    val weeklyId = if (ExperimentManager.isWeeklyTariff99Rub) {
        "7fd2afb4-0f09-4c97-9c46-6dde27e4ceba"
    } else if (ExperimentManager.isWeeklyTariff149Rub) {
        "4ef063d2-a7ba-4e13-9738-0883801375d8"
    } else {
        "7fd2afb4-0f09-4c97-9c46-6dde27e4ceba"
    }

    return BillingData(
        id = weeklyId,
        name = "PRO_WEEKLY",
        periodTitle = R.string.week_1_title,
        costPerMonth = prices.weekly,
        costNow = null
    )
}

/**
 * Uses the 149 price string only when that flag is on. Every other case shows the 99 price string.
 */
private fun getWeeklyPriceRes(): Int {
    return when {
        ExperimentManager.isWeeklyTariff149Rub ->
            R.string.paywall_weekly_149_per_week_price
        else ->
            R.string.paywall_weekly_99_per_week_price
    }
}
