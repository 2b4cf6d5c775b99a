/*
 * Compose previews render RegionSelectionContent inside AppTheme with no-op callbacks, so each
 * shows a fixed layout and does not respond to input. The onboarding and settings previews use the
 * same three sample regions and differ only in the fromOnboarding flag and the selected code. A
 * third preview shows an empty result list for a query, with no selection and the continue button
 * hidden.
 */
package com.telmevik.lagomvpn.regionselection

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import com.telmevik.lagomvpn.uikit.theme.app.AppTheme

@Preview(showBackground = true, name = "Region Selection Onboarding")
@Composable
private fun RegionSelectionContentOnboardingPreview() = AppTheme {
    RegionSelectionContent(
        query = "",
        selectedRegionCode = "US",
        regionItems = previewRegionItems(),
        fromOnboarding = true,
        onQueryChange = {},
        onRegionClick = {},
        onContinueClick = {},
        isContinueButtonVisible = true,
        onBackClick = {},
    )
}

@Preview(showBackground = true, name = "Region Selection Settings")
@Composable
private fun RegionSelectionContentSettingsPreview() = AppTheme {
    // GB is not in previewRegionItems, so no listed row matches the selected code in this preview.
    RegionSelectionContent(
        query = "",
        selectedRegionCode = "GB",
        regionItems = previewRegionItems(),
        fromOnboarding = false,
        onQueryChange = {},
        onRegionClick = {},
        onContinueClick = {},
        isContinueButtonVisible = true,
        onBackClick = {},
    )
}

@Preview(showBackground = true, name = "Region Selection Empty Search")
@Composable
private fun RegionSelectionEmptyPreview() = AppTheme {
    RegionSelectionContent(
        query = "zz", selectedRegionCode = null,
        regionItems = emptyList(),
        fromOnboarding = true,
        onQueryChange = {},
        onRegionClick = {},
        onContinueClick = {},
        isContinueButtonVisible = false,
        onBackClick = {},
    )
}

/**
 * Sample list shared by the first two previews; US is the only entry that either of them selects.
 */
internal fun previewRegionItems(): List<RegionItem> = listOf(
    RegionItem("DE", "Germany", "de"),
    RegionItem("TR", "Turkey", "tr"),
    RegionItem("US", "United States", "us"),
)
