/*
 * Defines composable lambdas: two preview contents, and two pieces of AnimatedVisibilityScope
 * content for a PRO badge and a feedback label. Both previews put MainTopBar at the top start of a
 * full-size Box and pass no-op callbacks. The badge and the label share text14Medium and an 8 dp
 * start padding.
 */
package com.telmevik.lagomvpn.ui.component

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.LagomTextBadge
import com.telmevik.lagomvpn.uikit.LagomTextBadgeSize
import com.telmevik.lagomvpn.uikit.style
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.resources.R

/**
 * Passes only the two required callbacks, so the raffle and pro arguments keep MainTopBar's
 * defaults.
 */
internal val MainTopBarPreviewContent: @Composable () -> Unit = {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The empty lambdas mean taps in the preview have no effect.
        MainTopBar(
            onFeedbackClick = {},
            onProfileClick = {},
        )
    }
}

/**
 * Uses the same layout as MainTopBarPreviewContent, but turns on the raffle button and the pro
 * state, so it also needs an onRaffleClick handler.
 */
internal val MainTopBarRafflePreviewContent: @Composable () -> Unit = {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        MainTopBar(
            showRaffleButton = true,
            isPro = true,
            onFeedbackClick = {},
            onRaffleClick = {},
            onProfileClick = {},
        )
    }
}

/**
 * The AnimatedVisibilityScope receiver means this lambda can only be invoked from
 * AnimatedVisibility content. copy keeps the other size S style fields and overrides only a 20 dp
 * height and the text style.
 */
internal val ProBadgeContent: @Composable AnimatedVisibilityScope.() -> Unit = {
    LagomTextBadge(
        text = "PRO",
        modifier = Modifier.padding(start = 8.dp),
        leadingIcon = painterResource(R.drawable.ic_pro_star_20_dp),
        size = LagomTextBadgeSize.S,
        style = LagomTextBadgeSize.S.style.copy(
            minHeight = 20.dp,
            textStyle = text14Medium,
        ),
    )
}

/**
 * softWrap = false and maxLines = 1 keep the label on a single line, so a long localized string is
 * cut instead of wrapping.
 */
internal val FeedbackLabelContent: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        text = stringResource(R.string.button_home_rate_us),
        color = appColors.textSecondary,
        softWrap = false,
        maxLines = 1,
        style = text14Medium,
        modifier = Modifier.padding(start = 8.dp),
    )
}
