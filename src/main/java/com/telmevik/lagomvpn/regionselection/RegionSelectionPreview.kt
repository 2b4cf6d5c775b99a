package com.telmevik.lagomvpn.regionselection

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

import com.telmevik.lagomvpn.uikit.theme.app.AppTheme

/**
 * Onboarding case: a region is preselected but nothing has been saved yet.
 */
@Preview(showBackground = true, name = "Region Selection Onboarding")
@Composable
private fun RegionSelectionContentOnboardingPreview() = AppTheme {
    RegionSelectionContent(
        uiState = RegionSelectionState(
            query = "",
            selectedRegionCode = "US",
            savedRegionCode = null,
        ),
        regions = previewRegionItems(),
        isOnboardingFlow = true,
        onQueryChange = {},
        onRegionSelected = {},
        onNextClick = {},
        onCloseClick = {},
    )
}

/**
 * Settings case: the pending selection differs from the saved region, so both markers can show.
 */
@Preview(showBackground = true, name = "Region Selection Settings")
@Composable
private fun RegionSelectionContentSettingsPreview() = AppTheme {
    RegionSelectionContent(
        uiState = RegionSelectionState(
            query = "",
            selectedRegionCode = "GB",
            savedRegionCode = "DE",
        ),
        regions = previewRegionItems(),
        isOnboardingFlow = false,
        onQueryChange = {},
        onRegionSelected = {},
        onNextClick = {},
        onCloseClick = {},
    )
}

/**
 * No-results case: the caller passes an empty list. The query is only displayed here and does not
 * filter anything.
 */
@Preview(showBackground = true, name = "Region Selection Empty Search")
@Composable
private fun RegionSelectionEmptyPreview() = AppTheme {
    RegionSelectionContent(
        uiState = RegionSelectionState(query = "zz", selectedRegionCode = null, savedRegionCode = null),
        regions = emptyList(),
        isOnboardingFlow = true,
        onQueryChange = {},
        onRegionSelected = {},
        onNextClick = {},
        onCloseClick = {},
    )
}

/**
 * Shared fixture for the previews above, listed in alphabetical order by name.
 */
internal fun previewRegionItems(): List<RegionItem> = listOf(
    RegionItem("DE", "Germany", "de"),
    RegionItem("TR", "Turkey", "tr"),
    RegionItem("US", "United States", "us"),
)
