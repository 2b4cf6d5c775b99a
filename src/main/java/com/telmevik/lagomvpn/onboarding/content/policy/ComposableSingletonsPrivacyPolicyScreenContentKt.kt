/*
 * Defines composable lambdas as fields of one object, for building the privacy policy screen. Most
 * take a LazyItemScope receiver, so they are meant to be called as lazy list item content: a
 * last-updated line, the policy body and trailing space. Each shares the text15Regular style and
 * reads colors from appColors. Another lambda renders the whole screen content with an empty back
 * handler.
 */
package com.telmevik.lagomvpn.onboarding.content.policy

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.resources.R

/**
 * Each val is initialized once, when the object is first accessed, so every caller gets the same
 * lambda instance.
 */
@Suppress("ktlint")
object ComposableSingletonsPrivacyPolicyScreenContentKt {
    // Back arrow icon, rotated to point down
    internal val scrollToTopIcon: @Composable () -> Unit =
        { Icon(ImageVector.vectorResource(R.drawable.ic_arrow_back), stringResource(R.string.back), Modifier.rotate(90f)) }

    /**
     * Uses the secondary text color to set the last-updated line apart from the body, which uses
     * the primary color.
     */
    internal val lastUpdatedText: @Composable LazyItemScope.() -> Unit =
        { Text(text = stringResource(R.string.last_updated), color = appColors.textSecondary, style = text15Regular) }

    internal val privacyPolicyBodyText: @Composable LazyItemScope.() -> Unit =
        { Text(text = stringResource(R.string.privacy_policy_body), color = appColors.textPrimary, style = text15Regular) }

    /**
     * Adds a fixed 96 dp blank item after the body text.
     */
    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit =
        { Spacer(Modifier.height(96.dp)) }

    /**
     * The back handler does nothing, so a back tap in this rendering has no effect.
     */
    internal val privacyPolicyScreenPreview: @Composable () -> Unit =
        { PrivacyPolicyScreenContent(onBackClick = {}) }
}
