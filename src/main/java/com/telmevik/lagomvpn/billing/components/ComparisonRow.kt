/*
 * Holds one feature's free and pro values, with optional help dialog text.
 */
package com.telmevik.lagomvpn.billing.components

data class ComparisonRow(
    val feature: String,
    val free: String,
    val pro: String,
    val help: Help? = null,
) {
    data class Help(
        val title: String,
        val description: String,
        val buttonText: String,
    )
}
