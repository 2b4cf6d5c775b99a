/*
 * Reusable composable lambdas for the short onboarding page: the title and subtitle text stretched
 * to full width, a pro badge given start padding, the badge's "PRO" label with small padding
 * around it, and two preview bodies that draw a benefit item from previewProBadgeItem with true.
 * Each lambda is a property of a singleton object, so it is created once and every reference reads
 * the same instance. The title and subtitle pull their strings from resources and their colors
 * from appColors, so both follow the active theme.
 */
package com.telmevik.lagomvpn.onboarding.content

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.uikit.theme.app.text16Regular
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R

/**
 * The title and subtitle lambdas take an AnimatedVisibilityScope receiver, so they can only be
 * invoked from inside an animated-visibility content block. The badge lambda takes a String that
 * its body does not read, while the label and preview lambdas take no arguments. The title uses
 * text24Medium with textPrimary, and the subtitle uses text16Regular with textSecondary.
 */
internal object ComposableSingletonsShortOnboardingPageKt {
    //region Lambda-1
    internal val titleText: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = stringResource(R.string.onboarding_short_title),
            color = appColors.textPrimary,
            modifier = Modifier.fillMaxWidth(),
            style = text24Medium
        )
    }
    //endregion
    //region Lambda-2
    internal val subtitleText: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = stringResource(R.string.onboarding_short_subtitle),
            color = appColors.textSecondary,
            modifier = Modifier.fillMaxWidth(),
            style = text16Regular
        )
    }
    //endregion
    //region Lambda-3
    internal val inlineProBadge: @Composable (String) -> Unit = {
        ShortOnboardingProBadge(
            modifier = Modifier.padding(start = AppSpacing.spacing03)
        )
    }
    //endregion
    //region Lambda-4
    internal val proBadgeLabel: @Composable () -> Unit = {
        Text(
            text = "PRO",
            color = appColors.textPrimary,
            style = text12Medium,
            modifier = Modifier.padding(
                horizontal = AppSpacing.spacing02,
                vertical = AppSpacing.spacing01
            )
        )
    }
    //endregion
    //region Lambda-5
    internal val proBadgeItemPreview: @Composable () -> Unit = {
        ShortOnboardingBenefitItem(
            previewProBadgeItem,
            true
        )
    }
    //endregion
    //region Lambda-6
    internal val proBadgeItemWrapPreview: @Composable () -> Unit = {
        ShortOnboardingBenefitItem(
            previewProBadgeItem,
            true
        )
    }
    //endregion
}
