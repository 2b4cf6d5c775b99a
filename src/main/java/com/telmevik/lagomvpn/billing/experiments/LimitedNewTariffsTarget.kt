/*
 * Maps each experiment variant to the billing periods the limited offer covers, with the title and
 * exit-confirmation title resources for the screen. The mapper picks a target with fromVariant,
 * then filters billing entries with appliesTo. Only the one-, three- and twelve-month titles ever
 * match.
 */
package com.telmevik.lagomvpn.billing.experiments

import androidx.annotation.StringRes
import com.telmevik.lagomvpn.varioqub.LimitedNewTariffs
import com.telmevik.resources.R

enum class LimitedNewTariffsTarget(
    @StringRes
    val titleRes: Int,
    @StringRes
    val exitTitleRes: Int,
) {
    ALL(R.string.limited_new_tariffs_target_all, R.string.limited_offer_exit_title_all),
    YEAR(R.string.month_12_title, R.string.limited_offer_exit_title_year),
    QUARTER(R.string.month_3_title, R.string.limited_offer_exit_title_quarter),
    MONTH(R.string.month_1_title, R.string.limited_offer_exit_title_month);

    /**
     * ALL accepts just the three known period titles, so entries with any other period are dropped
     * for every target.
     */
    fun appliesTo(periodTitle: Int): Boolean = when (this) {
        ALL -> periodTitle == R.string.month_1_title ||
                periodTitle == R.string.month_3_title ||
                periodTitle == R.string.month_12_title

        YEAR -> periodTitle == R.string.month_12_title
        QUARTER -> periodTitle == R.string.month_3_title
        MONTH -> periodTitle == R.string.month_1_title
    }

    companion object {
        fun fromVariant(variant: LimitedNewTariffs): LimitedNewTariffsTarget = when (variant) {
            LimitedNewTariffs.All -> ALL
            LimitedNewTariffs.Year -> YEAR
            LimitedNewTariffs.Quarter -> QUARTER
            LimitedNewTariffs.Month -> MONTH
            // The Current variant gets the same target as All.
            LimitedNewTariffs.Current -> ALL
        }
    }
}
