/*
 * Formatting helpers for dates, Play Billing prices and billing periods.
 */
package com.telmevik.lagomvpn.extensions

import com.telmevik.lagomvpn.util.time.toInstantUtcLenientOrNull
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Period
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Currency

/**
 * One formatter, built once and reused for every call.
 */
private val DD_MM_YYYY = DateTimeFormatter.ofPattern("dd.MM.yyyy")

/** An ISO-8601 timestamp (a local one taken as UTC) as a local date "dd.MM.yyyy"; null if unreadable. */
fun String.toDdMmYyyy(): String? =
    toInstantUtcLenientOrNull()?.atZone(ZoneId.systemDefault())?.format(DD_MM_YYYY)

/** Play Billing micros to the amount: 4_990_000 gives 4.99. */
fun Long.toPriceAmount(): BigDecimal = BigDecimal.valueOf(this).movePointLeft(6)

/**
 * The currency symbol (as the device locale writes it), then the amount: whole amounts without
 * decimals ("$5"), others with two ("$4.99"). An unknown currency code stands in for its symbol.
 */
fun BigDecimal.formatPriceWithLeadingSymbol(currencyCode: String): String {
    // An invalid code makes Currency.getInstance throw, and the code itself is then used as the
    // symbol.
    val symbol = runCatching { Currency.getInstance(currencyCode).symbol }.getOrDefault(currencyCode)
    // stripTrailingZeros drops zeros after the point: 5.000000 becomes 5 with scale 0, while
    // 4.990000 becomes 4.99 with scale 2.
    val whole = stripTrailingZeros().scale() <= 0
    // UNNECESSARY cannot throw here, because a whole amount loses nothing at scale 0. HALF_UP
    // rounds any extra digits, so 4.995 becomes 5.00.
    val amount = if (whole) setScale(0, RoundingMode.UNNECESSARY) else setScale(2, RoundingMode.HALF_UP)
    // toPlainString prints the digits without exponent notation.
    return symbol + amount.toPlainString()
}

/** An ISO-8601 billing period in whole months: "P1M" 1, "P1Y" 12, "P1W" 0; null if unreadable. */
fun String?.billingPeriodToMonthsOrNull(): Int? =
    this?.let { runCatching { Period.parse(it).toTotalMonths().toInt() }.getOrNull() }
