/*
 * Contract for logging region screen events and reporting a region code.
 */
package com.telmevik.lagomvpn.regionselection

interface RegionSelectionMetricsUseCase {
    fun logScreenAppear()
    fun logChooseRegionTap()
    fun logProfileRegionChangeTap()
    fun reportCountryAndroid(regionCode: String)
}
