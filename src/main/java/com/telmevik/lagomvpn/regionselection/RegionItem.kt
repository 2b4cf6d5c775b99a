/*
 * Immutable region entry: code, display name and flag asset name.
 */
package com.telmevik.lagomvpn.regionselection

data class RegionItem(
    val countryCode: String,
    val displayName: String,
    val flagCode: String,
)
