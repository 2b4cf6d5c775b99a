/*
 * Immutable screen state holding the search text, the chosen code and the stored code.
 */
package com.telmevik.lagomvpn.regionselection

data class RegionSelectionState(
    val query: String = "",
    val selectedRegionCode: String? = null,
    val savedRegionCode: String? = null,
)
