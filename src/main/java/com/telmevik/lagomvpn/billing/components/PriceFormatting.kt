/*
 * Pulls the final price and its bare amount out of display price strings.
 */
package com.telmevik.lagomvpn.billing.components

val PRICE_AMOUNT_REGEX = "\\p{Sc}?\\s*\\d[\\d\\s.,]*\\s*[\\p{Sc}A-Za-z]{0,4}".toRegex()

fun String.extractFinalPrice(): String {
    // "299 ₽ → 199 ₽" yields "199 ₽"; a string without an arrow stays whole.
    val raw = split("→", "->").lastOrNull()?.trim().orEmpty()
    return raw.ifBlank { trim() }
}

fun String.extractAmountOnly(): String {
    return PRICE_AMOUNT_REGEX.find(this)?.value?.trim().orEmpty().ifBlank { trim() }
}
