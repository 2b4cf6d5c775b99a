/*
 * Maps each AdjustEvent name string, such as purchase_button_tap, to its token.
 */
package com.telmevik.lagomvpn.analytics.domain.model

val NameToToken = mapOf(
    "authorization_succeed" to "tt2h84",
    "offerwall_appear" to "q6lvqo",
    "purchase_button_tap" to "e8nf7v"
)
