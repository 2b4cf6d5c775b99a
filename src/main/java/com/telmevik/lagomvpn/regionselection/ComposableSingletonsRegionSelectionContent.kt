/*
 * Keeps two composable list items as fixed lambdas in an object, so callers can pass the same
 * lambda instances each time instead of creating new ones. One draws the onboarding header. The
 * other draws a centered text in the secondary text color, taken from a string resource, with the
 * smallest spacing step as padding.
 */
package com.telmevik.lagomvpn.regionselection

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium

import com.telmevik.resources.R

/**
 * Both items use LazyItemScope as their receiver, so they only fit as content of a lazy list item.
 */
object ComposableSingletonsRegionSelectionContentKt {

    // List item showing the onboarding header above the regions
    internal val onboardingHeaderItem: @Composable LazyItemScope.() -> Unit = {
        RegionOnboardingHeader()
    }

    // List item shown when the search finds no region
    internal val searchErrorItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.region_search_input_error),
            modifier = Modifier.padding(AppSpacing.spacing03),
            color = appColors.textSecondary,
            textAlign = TextAlign.Center,
            style = text12Medium
        )
    }
}
