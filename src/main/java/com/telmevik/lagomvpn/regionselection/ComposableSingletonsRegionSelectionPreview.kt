/*
 * Holds three fixed preview lambdas that each call RegionSelectionContent positionally with sample
 * values and no-op callbacks.
 */
package com.telmevik.lagomvpn.regionselection

import androidx.compose.runtime.Composable

object ComposableSingletonsRegionSelectionPreviewKt {

    /**
     * Passes true as the first flag and the full sample list from previewRegionItems.
     */
    internal val searchActivePreview: @Composable () -> Unit = {
        RegionSelectionContent(
            true, "", "DE", previewRegionItems(), true,
            {}, {}, {}, {})
    }

    // Preview with the "DE" region left out of the list
    internal val filteredPreview: @Composable () -> Unit = {
        val regions = previewRegionItems().filter { it.countryCode != "DE" }
        RegionSelectionContent(
            false,
            "tu",
            "TR",
            regions,
            true,
            {}, {}, {}, {})
    }

    /**
     * Passes an empty list with both boolean flags false, giving the case with no regions at all.
     */
    internal val emptyPreview: @Composable () -> Unit = {
        RegionSelectionContent(
            false, "zzz", null,
            emptyList(),
            false,
            {}, {}, {}, {})
    }
}
