/*
 * Draws the region picker as a stateless screen: the caller passes the query, the selection, the
 * filtered regions and whether the button shows, and gets user actions back through the callbacks.
 * A Scaffold holds an optional back toolbar, an optional continue button and a lazy list with the
 * search field and one row per region. The fromOnboarding flag swaps the toolbar for a header and
 * changes how the list is padded at the top.
 */
package com.telmevik.lagomvpn.regionselection

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.LagomTitleToolbar
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R
import kotlin.comparisons.maxOf

@Composable
internal fun RegionSelectionContent(
    fromOnboarding: Boolean,
    query: String,
    selectedRegionCode: String?,
    regionItems: List<RegionItem>,
    isContinueButtonVisible: Boolean,
    onBackClick: () -> Unit,
    onQueryChange: (String) -> Unit,
    onRegionClick: (countryCode: String) -> Unit,
    onContinueClick: () -> Unit,
) {
    // Zero content insets make scaffoldPadding carry only the toolbar and button heights, so the
    // list must add any system bar space itself.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = appColors.bgPrimary,
        contentWindowInsets = WindowInsets(left = 0, top = 0, right = 0, bottom = 0),
        topBar = {
            if (!fromOnboarding) {
                LagomTitleToolbar(
                    title = stringResource(id = R.string.settings_region),
                    onBackClick = onBackClick,
                )
            }
        },
        bottomBar = {
            if (isContinueButtonVisible) {
                // With the keyboard closed, ime is 0dp and a 24dp navigation bar wins, giving 24dp
                // plus spacing04; with a 280dp keyboard the target becomes 280dp plus spacing04.
                val imePadding = WindowInsets.ime.asPaddingValues().calculateBottomPadding()
                val navigationPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                // Keep the button above whichever is taller: the keyboard or the navigation bar
                val bottomPadding = animateDpAsState(
                    targetValue = maxOf(imePadding, navigationPadding) + AppSpacing.spacing04,
                    animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
                    label = "button_bottom_padding",
                ).value
                LagomButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = AppSpacing.spacing05,
                            top = AppSpacing.spacing03,
                            end = AppSpacing.spacing05,
                            bottom = bottomPadding,
                        ),
                    text = stringResource(id = R.string.button_continue),
                    onClick = onContinueClick,
                )
            }
        },
    ) { scaffoldPadding ->
        val topPadding = if (fromOnboarding) {
            // Onboarding has no toolbar, so the list starts just below the status bar.
            WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
        } else {
            // scaffoldPadding's top here is the toolbar height, since the window insets were
            // zeroed.
            scaffoldPadding.calculateTopPadding() + AppSpacing.spacing06
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = AppSpacing.spacing05,
                top = topPadding,
                end = AppSpacing.spacing06,
                bottom = scaffoldPadding.calculateBottomPadding(),
            ),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
        ) {
            // The onboarding header is placed above the search field.
            if (fromOnboarding) {
                item(content = ComposableSingletonsRegionSelectionContentKt.onboardingHeaderItem)
            }
            // The search field is always shown, even when no region matches, so the query can
            // still be edited.
            item {
                RegionSearchField(query = query, onQueryChange = onQueryChange)
            }
            // An empty list adds the error item after the search field, and no region rows follow.
            if (regionItems.isEmpty()) {
                item(content = ComposableSingletonsRegionSelectionContentKt.searchErrorItem)
            }
            items(
                regionItems,
                key = { it.countryCode },
            ) { item ->
                RegionListItem(
                    item = item,
                    selected = selectedRegionCode == item.countryCode,
                    onClick = remember(onRegionClick, item) { { onRegionClick(item.countryCode) } },
                )
            }
        }
    }
}
