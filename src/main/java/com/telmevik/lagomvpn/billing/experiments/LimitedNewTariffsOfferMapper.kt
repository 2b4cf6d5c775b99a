/*
 * Builds the screen model for a limited tariff offer from billing entries. The experiment variant
 * picks a target, and the target decides which entries become items. Each item's prices are parsed
 * from resolved price strings, discounted, and written back in rubles. All price math reads the
 * first number that is followed by the ruble sign and uses BigDecimal. Strings without such a
 * number pass through unchanged or produce empty text.
 */
package com.telmevik.lagomvpn.billing.experiments

import com.fenvimex.lagomvpn.data.BillingData
import com.telmevik.lagomvpn.billing.components.extractAmountOnly
import com.telmevik.lagomvpn.billing.components.extractFinalPrice
import com.telmevik.lagomvpn.varioqub.LimitedNewTariffs
import com.telmevik.resources.R
import java.math.BigDecimal
import java.math.RoundingMode

private const val LIMITED_NEW_TARIFFS_EXTRA_DISCOUNT = 10
private const val CURRENT_PAYWALL_DISCOUNT_PERCENT = 0
private const val MAX_DISPLAY_DISCOUNT_PERCENT = 90
/**
 * Group 1 takes a digit, then any digits, whitespace, dots or commas up to the ruble sign, so it
 * can include trailing whitespace.
 */
private val RUB_AMOUNT_REGEX = Regex("(\\d[\\d\\s.,]*)\\s*₽")

fun List<BillingData>.toLimitedNewTariffsOffer(
    limitedNewTariffsVariant: LimitedNewTariffs,
    resolveString: (Int) -> String,
    resolveStringWithArg: (Int, String) -> String,
): LimitedNewTariffsOfferUi {
    val target = LimitedNewTariffsTarget.fromVariant(limitedNewTariffsVariant)
    // With the constants as set, the applied discount is 10. The cap at 90 keeps the percent
    // factor in applySummedRubDiscount positive.
    val appliedDiscountPercent = LIMITED_NEW_TARIFFS_EXTRA_DISCOUNT
        .coerceAtMost(MAX_DISPLAY_DISCOUNT_PERCENT)
    // Indices are positions in the full billing list, not in items. For example, a YEAR target
    // over 1-, 3- and 12-month entries yields one item with index 2, which also becomes the
    // initial selection.
    val items = mapIndexedNotNull { index, data ->
        if (!target.appliesTo(data.periodTitle)) return@mapIndexedNotNull null
        data.toLimitedTariffItem(
            index = index,
            currentDiscountPercent = CURRENT_PAYWALL_DISCOUNT_PERCENT,
            totalDiscountPercent = appliedDiscountPercent,
            resolveString = resolveString,
            resolveStringWithArg = resolveStringWithArg,
        )
    }

    return LimitedNewTariffsOfferUi(
        targetTitleRes = target.titleRes,
        useSquareItems = target == LimitedNewTariffsTarget.ALL,
        totalDiscountPercent = appliedDiscountPercent,
        items = items,
        initialSelectedItemIndex = items.firstOrNull()?.index ?: 0,
        exitConfirmationTitleRes = target.exitTitleRes,
    )
}

private fun BillingData.toLimitedTariffItem(
    index: Int,
    currentDiscountPercent: Int,
    totalDiscountPercent: Int,
    resolveString: (Int) -> String,
    resolveStringWithArg: (Int, String) -> String,
): LimitedTariffItemUi {
    // Prefers the resolved costNow string and falls back to costPerMonth when costNow is null or
    // extractFinalPrice gives null.
    val currentPrice = costNow?.let(resolveString)?.extractFinalPrice()
        ?: resolveString(costPerMonth).extractAmountOnly()
    val finalPrice = currentPrice.applySummedRubDiscount(currentDiscountPercent, totalDiscountPercent)
    val monthsCount = periodTitle.toMonthsCount()
    // Per-month text is built only for multi-month periods; one-month and unknown periods get an
    // empty string.
    val finalMonthlyPrice = if (monthsCount > 1) {
        finalPrice.toMonthlyRubPrice(monthsCount, resolveStringWithArg)
    } else {
        ""
    }
    val periodLabelRes = periodTitle.toPeriodPriceRes()
    val finalDailyPrice = finalPrice.toDailyRubPrice(periodTitle.toDaysCount())

    return LimitedTariffItemUi(
        index = index,
        tariffId = toLimitedOfferTariffId(),
        periodTitleRes = periodTitle,
        totalDiscountPercent = totalDiscountPercent,
        originalPrice = currentPrice,
        discountedPrice = finalPrice,
        discountedRecurringPrice = finalMonthlyPrice,
        originalPriceWithPeriod = resolveStringWithArg(periodLabelRes, currentPrice),
        discountedPriceWithPeriod = resolveStringWithArg(periodLabelRes, finalPrice),
        dailyPriceNote = resolveStringWithArg(R.string.limited_tariff_daily_note, finalDailyPrice),
    )
}

/**
 * Known period titles map to fixed offer identifiers; any other period keeps the entry's own id.
 */
private fun BillingData.toLimitedOfferTariffId(): String = when (periodTitle) {
    R.string.month_1_title -> "e8d0f330-3b12-4c9f-8a26-aba612dab09a"
    R.string.month_3_title -> "4adaf2b8-b9f7-4f35-b4dd-e76415e32392"
    R.string.month_12_title -> "07ad8e8e-477e-46d6-84de-efb6dfd7ef8c"
    else -> id
}

private fun Int.toMonthsCount(): Int = when (this) {
    R.string.month_3_title -> 3
    R.string.month_12_title -> 12
    else -> 1
}

/**
 * Used only for the daily note; for example, 1 161 ₽ over 30 days is 38.7, rounded half-up to 39
 * ₽.
 */
private fun Int.toDaysCount(): Int = when (this) {
    R.string.month_3_title -> 90
    R.string.month_12_title -> 365
    else -> 30
}

private fun Int.toPeriodPriceRes(): Int = when (this) {
    R.string.month_3_title -> R.string.billing_price_per_3months
    R.string.month_12_title -> R.string.billing_price_per_year
    else -> R.string.billing_price_per_month
}

private fun String.toDailyRubPrice(daysCount: Int): String {
    // When no amount is found, the empty result is still passed into the daily note string.
    val amount = RUB_AMOUNT_REGEX.find(this)?.groupValues?.get(1)?.toRubAmountOrNull() ?: return ""
    val daily = amount.divide(BigDecimal.valueOf(daysCount.toLong()), 0, RoundingMode.HALF_UP)
    return "${daily.toPlainString()} ₽"
}

private fun String.applySummedRubDiscount(
    currentDiscountPercent: Int,
    totalDiscountPercent: Int,
): String {
    // Scales the amount by (100 − total) / (100 − current) and rounds half-up to whole units. For
    // example, "1 290 ₽" with 0 and 10 gives 1290 × 90 / 100 = 1161, shown as "1 161 ₽". Only the
    // matched span is replaced, so text around the price survives.
    val priceMatch = RUB_AMOUNT_REGEX.find(this) ?: return this
    val currentAmountKopecks = priceMatch.groupValues[1].toRubAmountOrNull() ?: return this
    // Clamping to at least 1 keeps a percent of 100 or more from dividing by zero or flipping the
    // sign.
    val currentPercentFactor = BigDecimal.valueOf((100 - currentDiscountPercent).coerceAtLeast(1).toLong())
    val totalPercentFactor = BigDecimal.valueOf((100 - totalDiscountPercent).coerceAtLeast(1).toLong())
    val finalPrice = currentAmountKopecks
        .multiply(totalPercentFactor)
        .divide(currentPercentFactor, 0, RoundingMode.HALF_UP)
        .toPlainString()
        .formatThousands()

    return replaceRange(priceMatch.range, "$finalPrice ₽")
}

private fun String.toMonthlyRubPrice(
    monthsCount: Int,
    resolveStringWithArg: (Int, String) -> String,
): String {
    // Divides the already discounted price; for example, 2 691 ₽ over 3 months gives 897 ₽ per
    // month.
    val amount = RUB_AMOUNT_REGEX.find(this)?.groupValues?.get(1)?.toRubAmountOrNull() ?: return ""
    val monthly = amount.divide(BigDecimal.valueOf(monthsCount.toLong()), 0, RoundingMode.HALF_UP)
    return resolveStringWithArg(R.string.billing_price_per_month, "${monthly.toPlainString().formatThousands()} ₽")
}

/**
 * Removes plain spaces and reads a comma as the decimal point. Input with both a dot and a comma,
 * such as "1.290,50", fails to parse and returns null.
 */
private fun String.toRubAmountOrNull(): BigDecimal? =
    replace(" ", "")
        .replace(",", ".")
        .toBigDecimalOrNull()

/**
 * Groups characters from the right, so "1161" becomes "1 161". It expects digits only, since a dot
 * or minus sign would be grouped as well.
 */
private fun String.formatThousands(): String = reversed()
    .chunked(3)
    .joinToString(" ")
    .reversed()
