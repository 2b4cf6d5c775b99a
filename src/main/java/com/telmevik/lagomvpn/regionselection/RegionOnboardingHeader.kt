/*
 * Renders the static top block of the region onboarding screen: a welcome badge, a title and a
 * subtitle, all taken from string resources and stacked left-aligned in one padded column.
 */
package com.telmevik.lagomvpn.regionselection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.telmevik.lagomvpn.uikit.LagomTextBadge
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text16Regular
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R

@Composable
internal fun RegionOnboardingHeader() {
    // Padding surrounds the whole block, while spacedBy puts the same gap between each pair of
    // children, so a new child gets its gap without extra modifiers.
    Column(
        modifier = Modifier.padding(AppSpacing.spacing08),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
        horizontalAlignment = Alignment.Start,
    ) {
        LagomTextBadge(
            text = stringResource(R.string.region_tag_welcome),
        )
        // Title and subtitle differ only in colour and style, which makes the title primary and
        // the subtitle secondary.
        Text(
            text = stringResource(R.string.region_title),
            color = appColors.textPrimary,
            style = text24Medium,
        )
        Text(
            text = stringResource(R.string.region_subtitle),
            color = appColors.textSecondary,
            style = text16Regular,
        )
    }
}
