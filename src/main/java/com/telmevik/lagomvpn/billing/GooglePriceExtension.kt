/*
 * Turns a GooglePlan into display prices. The full price is formatted with its currency symbol. A
 * per-month price is added when the billing period gives a positive month count. The result is
 * null without a price or currency code.
 */
package com.telmevik.lagomvpn.billing

import com.telmevik.lagomvpn.billing.components.GooglePriceUi
import com.telmevik.lagomvpn.extensions.billingPeriodToMonthsOrNull
import com.telmevik.lagomvpn.extensions.formatPriceWithLeadingSymbol
import com.telmevik.lagomvpn.extensions.toPriceAmount
import java.math.RoundingMode

internal fun GooglePlan.toGooglePriceUiOrNull(): GooglePriceUi? {
    val microsCopy = priceAmountMicros ?: return null

    val currencyCode = currencyCode ?: return null

    val priceAmount = microsCopy.toPriceAmount()

    // Despite its name, this holds a month count, or null when the period can't be read.
    val validityDays = billingPeriod.billingPeriodToMonthsOrNull()

    return GooglePriceUi(
        mainPrice = priceAmount.formatPriceWithLeadingSymbol(currencyCode),
        monthlyPrice = validityDays?.takeIf { it > 0 }?.let { months ->
            val monthCount = months.toBigDecimal()

            // The division keeps two decimals, rounding HALF_UP. For example, 11.99 over 12 months
            // gives 0.99916, which is shown as 1.00.
            val monthPriceAmount = priceAmount.divide(monthCount, 2, RoundingMode.HALF_UP)

            monthPriceAmount.formatPriceWithLeadingSymbol(currencyCode)
        },
    )
}
