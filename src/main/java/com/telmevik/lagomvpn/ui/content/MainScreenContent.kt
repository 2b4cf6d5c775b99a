/*
 * Builds the main VPN screen from a MainState snapshot, subscription data and a set of click
 * callbacks, keeping no state of its own beyond remembered values. MainScreenContent stacks
 * several parts in a Scaffold column: a top bar, a weighted centre area with the pulsing connect
 * button and either a trial-expired prompt or the connection status, promo banners, a traffic and
 * billing badge, the selected server row and a social and support button row. A snackbar host is
 * laid over the top of the screen. The private helpers choose the social button mode, map
 * connection states to text, draw the locked overlay and render the status and whitelist subtitle.
 * Every user action goes back up through the lambdas, so the screen itself only decides what is
 * visible and which callback a tap reaches.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.BoxScope

import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.billing.shouldShowGracePeriodEntry
import com.telmevik.lagomvpn.billing.shouldShowPaymentRenewalEntry
import com.telmevik.lagomvpn.main.ConnectionState
import com.telmevik.lagomvpn.main.MainState
import com.telmevik.lagomvpn.main.isConnected
import com.telmevik.lagomvpn.main.common.PulseAnimation
import com.telmevik.lagomvpn.main.common.VpnButton
import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo
import com.telmevik.lagomvpn.ui.component.MainButton
import com.telmevik.lagomvpn.ui.component.MainTopBar
import com.telmevik.lagomvpn.ui.component.MainTrafficBadge
import com.telmevik.lagomvpn.ui.component.ServerDisplayer
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.SmoothExpandVisibility
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.resources.R

/**
 * The scale modifier only changes drawing, not layout, so the pulse spreads past the box it fills.
 * For example, a 200dp box gives a 360dp-wide pulse around the same centre.
 */
private const val PULSE_SCALE = 1.8f

/**
 * Almost every parameter has a no-op or false default, so callers pass only what they use. The
 * isAntiCrisisPaymentScenarioEnabled default is read from ExperimentManager on each call that
 * omits it.
 */
@Composable
fun MainScreenContent(
    modifier: Modifier = Modifier,
    windowInsets: WindowInsets = ScaffoldDefaults.contentWindowInsets,
    mainMetricsUseCase: MainMetricsUseCase,
    sub: String,
    state: MainState,
    snackbarHostState: SnackbarHostState,
    subscriptionInfo: SubscriptionInfo? = null,
    isAntiCrisisPaymentScenarioEnabled: Boolean = ExperimentManager.isAntiCrisisPaymentScenarioEnabled(),
    isPro: Boolean = false,
    showRaffleButton: Boolean = false,
    toProfile: () -> Unit = {},
    onFeedbackClick: () -> Unit = {},
    onRaffleClick: () -> Unit = {},
    onLogoLongTap: () -> Unit = {},
    onCurrentServerClick: () -> Unit = {},
    onReloadServerClick: () -> Unit = {},
    onVpnButtonClick: () -> Unit = {},
    onTelegramClick: () -> Unit = {},
    onCommunityClick: () -> Unit = {},
    onSupportClick: () -> Unit = {},
    onTrafficBadgeClick: () -> Unit = {},
    onPaymentRenewalClick: () -> Unit = {},
    onGracePeriodClick: () -> Unit = {},
    onBillingClick: () -> Unit = {},
    unreadMessagesCount: Int = 0,
    isTrialExpiredLocked: Boolean = false,
    isTrialExpiredMode: Boolean = false,
    onTrialExpiredBillingClick: () -> Unit = {},
    onSwitchToFreeClick: () -> Unit = {},
    whitelistFeatureAvailable: Boolean = false,
    onWhitelistDetailsClick: () -> Unit = {},
) {
    // The mode is recomputed only when the region flag changes or the link list switches between
    // empty and non-empty.
    val mode = rememberMainSocialMode(
        isRuRegion = state.isRuRegion,
        hasSocialLinks = state.socialLinks.isNotEmpty(),
    )

    // The outer Box lets the SnackbarHost sit over the Scaffold instead of using the Scaffold's
    // own snackbar slot.
    Box(modifier = modifier.fillMaxSize()) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            contentWindowInsets = windowInsets,
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(appColors.bgNeutral)
                    .padding(padding)
                    .padding(AppSpacing.spacing06),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
            ) {
                MainTopBar(
                    isPro = isPro,
                    showRaffleButton = showRaffleButton,
                    onProfileClick = toProfile,
                    onFeedbackClick = onFeedbackClick,
                    onRaffleClick = onRaffleClick,
                    onLogoLongTap = onLogoLongTap,
                )

                // weight(1f) gives this area all the height left after the fixed-size rows, so the
                // button stays centred between the top bar and the bottom controls.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(
                            modifier = Modifier.padding(bottom = 24.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Pulse spans the parent box, scaled up around the button
                            PulseAnimation(
                                modifier = Modifier.matchParentSize()
                                    .scale(PULSE_SCALE)
                                    .clearAndSetSemantics { },
                                isRunning = state.connectionState.isConnected(),
                            )
                            // While locked, the button is disabled and drawn on a fixed
                            // translucent colour instead of the theme's neutral background.
                            VpnButton(
                                state = state.connectionState,
                                onClick = onVpnButtonClick,
                                backgroundColor = if (isTrialExpiredLocked) {
                                    Color(0x7676801F)
                                } else {
                                    appColors.bgNeutral
                                },
                                enabled = !isTrialExpiredLocked,
                            )
                            // Declared after VpnButton so the overlay is drawn on top of it in the
                            // same Box.
                            if (isTrialExpiredLocked) {
                                LockedOrbOverlay()
                            }
                        }

                        // The locked state replaces the connection status with the upgrade and
                        // switch-to-free prompt, so the two never show together.
                        if (isTrialExpiredLocked) {
                            TrialExpiredBlock(
                                onGetProClick = onTrialExpiredBillingClick,
                                onSwitchToFreeClick = onSwitchToFreeClick,
                            )
                        } else {
                            VpnStatusBlock(
                                state = state.connectionState,
                                whitelistFeatureAvailable = whitelistFeatureAvailable,
                                whitelistConfiguring = state.whitelistConfiguring,
                                whitelistEnabled = state.whitelistAutoEnabled,
                                onWhitelistDetailsClick = onWhitelistDetailsClick,
                            )
                        }
                    }
                }

                // The promo area expands and collapses with state.hasMainPromoBanners instead of
                // appearing abruptly.
                SmoothExpandVisibility(visible = state.hasMainPromoBanners) {
                    LagomPromoBanner(
                        state = state,
                        sub = sub,
                        mainMetricsUseCase = mainMetricsUseCase,
                    )
                }

                // Both entries need the experiment flag. The helpers are extensions called on the
                // nullable subscriptionInfo, so they receive null when no subscription is known.
                val showPaymentRenewal = isAntiCrisisPaymentScenarioEnabled &&
                    subscriptionInfo.shouldShowPaymentRenewalEntry()
                val showGracePeriod = isAntiCrisisPaymentScenarioEnabled &&
                    subscriptionInfo.shouldShowGracePeriodEntry()

                // The badge is hidden in trial-expired mode and when subscriptionInfo is null.
                // Otherwise it shows when any of these holds: the tariff is not Pro, the tariff id
                // equals the hard-coded id, a paid Pro plan will not renew, or a payment renewal
                // or grace period entry applies. For example, a paid Pro plan with renew = true
                // and neither entry active stays hidden.
                val showBilling = !isTrialExpiredMode && subscriptionInfo != null && (
                    !subscriptionInfo.tariff.isPro ||
                        subscriptionInfo.tariff.id == "e8f9a1b2-c3d4-4e5f-a6b7-8c9d0e1f2a3b" ||
                        (subscriptionInfo.tariff.isPaid && subscriptionInfo.tariff.isPro && !subscriptionInfo.subscription.renew) ||
                        showPaymentRenewal ||
                        showGracePeriod
                    )

                AnimatedVisibility(
                    visible = showBilling,
                    enter = fadeIn() + slideInVertically(),
                    exit = fadeOut() + slideOutVertically(),
                ) {
                    // showBillingButton is read from ExperimentManager on every recomposition.
                    // allTrafficGB goes through toInt, so a fractional value such as 9.7 is shown
                    // as 9.
                    MainTrafficBadge(
                        showBillingButton = ExperimentManager.isPaymentEnabled(),
                        modifier = Modifier.fillMaxWidth(),
                        allTrafficGB = state.trafficUsageInfo.allTrafficGB.toInt(),
                        remainTrafficGB = state.trafficUsageInfo.remainTrafficGB,
                        expiresOn = subscriptionInfo?.subscription?.expiresOn,
                        showExpiredWarning = subscriptionInfo != null &&
                            subscriptionInfo.tariff.isPaid &&
                            subscriptionInfo.tariff.isPro &&
                            !subscriptionInfo.subscription.renew,
                        showFreeBadge = subscriptionInfo?.tariff?.id == "e8f9a1b2-c3d4-4e5f-a6b7-8c9d0e1f2a3b",
                        showPaymentRenewalEntry = showPaymentRenewal,
                        showGracePeriodEntry = showGracePeriod,
                        onTrafficClick = remember(showGracePeriod, onGracePeriodClick, showPaymentRenewal, onPaymentRenewalClick, onTrafficBadgeClick) {
                            {
                                // Grace period wins over payment renewal, and either one takes
                                // badge taps away from the plain traffic handler. The remember
                                // keys include every lambda, so a new callback instance rebuilds
                                // this wrapper rather than leaving a stale one.
                                if (showGracePeriod) {
                                    onGracePeriodClick()
                                } else if (showPaymentRenewal) {
                                    onPaymentRenewalClick()
                                } else {
                                    onTrafficBadgeClick()
                                }
                            }
                        },
                        onBillingClick = remember(showGracePeriod, onGracePeriodClick, showPaymentRenewal, onPaymentRenewalClick, onBillingClick) {
                            {
                                // Same priority order as the traffic tap, falling back to
                                // onBillingClick when neither payment entry applies.
                                if (showGracePeriod) {
                                    onGracePeriodClick()
                                } else if (showPaymentRenewal) {
                                    onPaymentRenewalClick()
                                } else {
                                    onBillingClick()
                                }
                            }
                        },
                    )
                }

                // With no selected server, the name is empty, ping is null and the arrow is
                // hidden. When locked, the row is dimmed and marked locked, while enabled stays
                // true.
                ServerDisplayer(
                    modifier = Modifier,
                    serverName = state.selectedServer?.name ?: "",
                    ping = state.selectedServer?.ping,
                    arrowButton = state.selectedServer?.name != null,
                    isLocked = isTrialExpiredLocked,
                    enabled = true,
                    dimContent = isTrialExpiredLocked,
                    showLoadingState = state.isLoading,
                    showErrorState = state.isConfigLoadError,
                    onReloadClick = onReloadServerClick,
                    onClick = onCurrentServerClick,
                )

                // The social button and the support button share the row equally through
                // weight(1f). Only in SUPPORT_ONLY does the support button take the full width.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
                    verticalAlignment = Alignment.Top,
                ) {
                    // SUPPORT_ONLY adds nothing here, which leaves the row to the support button
                    // alone.
                    when (mode) {
                        MainSocialMode.RU_ONLY_TELEGRAM -> {
                            MainButton(
                                modifier = Modifier.weight(1f),
                                text = stringResource(R.string.button_social_media_telegram),
                                icon = painterResource(R.drawable.ic_telegram),
                                onClick = onTelegramClick,
                            )
                        }

                        MainSocialMode.LOCAL_COMMUNITY -> {
                            MainButton(
                                modifier = Modifier.weight(1f),
                                text = stringResource(R.string.main_community_button),
                                icon = painterResource(R.drawable.ic_planet),
                                onClick = onCommunityClick,
                            )
                        }

                        MainSocialMode.SUPPORT_ONLY -> Unit
                    }

                    // The dot appears only for a positive unread count, so zero or negative counts
                    // show none.
                    MainButton(
                        modifier = if (mode == MainSocialMode.SUPPORT_ONLY) {
                            Modifier.fillMaxWidth()
                        } else {
                            Modifier.weight(1f)
                        },
                        text = stringResource(R.string.button_home_support),
                        icon = painterResource(R.drawable.ic_support),
                        showNotificationDot = unreadMessagesCount > 0,
                        onClick = onSupportClick,
                    )
                }

            }
        }

        // Aligned to the top centre and pushed below the status bar, so snackbars appear at the
        // top rather than the Scaffold's usual bottom position.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .statusBarsPadding()
                .padding(top = AppSpacing.spacing04),
            snackbar = { data -> Snackbar(snackbarData = data) },
        )
    }
}

/**
 * The region check wins over links. An RU-region user with social links still gets Telegram only,
 * a non-RU user with links gets the community button, and one with neither gets support only.
 */
@Composable
private fun rememberMainSocialMode(
    isRuRegion: Boolean,
    hasSocialLinks: Boolean,
): MainSocialMode {
    return androidx.compose.runtime.remember(isRuRegion, hasSocialLinks) {
        when {
            isRuRegion -> MainSocialMode.RU_ONLY_TELEGRAM
            hasSocialLinks -> MainSocialMode.LOCAL_COMMUNITY
            else -> MainSocialMode.SUPPORT_ONLY
        }
    }
}

/**
 * The when has no else branch, so a new ConnectionState value must get a string here before this
 * compiles.
 */
@Composable
private fun ConnectionState.toStatusText(): String = when (this) {
    ConnectionState.Disconnected -> stringResource(R.string.vpn_status_disconnected)
    ConnectionState.Connecting -> stringResource(R.string.vpn_status_connecting)
    ConnectionState.Connected -> stringResource(R.string.vpn_status_connected)
}

// Darkens the button area and adds a soft radial highlight while locked
@Composable
private fun BoxScope.LockedOrbOverlay() {
    // The BoxScope receiver provides matchParentSize. The circle clip keeps the darkening inside
    // the round button outline instead of filling the square box.
    Box(
        modifier = Modifier
            .matchParentSize()
            .clip(CircleShape)
            .drawWithCache {
                // Built inside drawWithCache, so the brush is recreated only when the size
                // changes. The centre sits 4dp below the middle, and the radius is half the
                // smaller side plus 32dp. For example, a 160dp box gets a 112dp radius while the
                // clip edge is at 80dp, so only the inner 71% of the gradient is visible.
                val highlightBrush = Brush.radialGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color(0x29FFFFFF),
                    ),
                    center = Offset(
                        x = size.width / 2f,
                        y = size.height / 2f + 4.dp.toPx(),
                    ),
                    radius = (size.minDimension / 2f) + 32.dp.toPx(),
                )

                // The black layer at 75% alpha is drawn first and the highlight over it; reversing
                // the order would darken the highlight as well.
                onDrawBehind {
                    drawCircle(color = Color.Black.copy(alpha = 0.75f))
                    drawCircle(brush = highlightBrush)
                }
            },
    )
}

/**
 * Stacks a title, a centred description, a half-width upgrade button and a clickable text that
 * switches to the free option.
 */
@Composable
private fun TrialExpiredBlock(
    onGetProClick: () -> Unit,
    onSwitchToFreeClick: () -> Unit,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
    ) {
        Text(
            text = stringResource(R.string.trial_period_expired_billing_title),
            color = appColors.textPrimary,
            style = text18Medium,
        )
        Text(
            text = stringResource(R.string.trial_period_expired_billing_desc),
            color = appColors.textTertiary,
            textAlign = TextAlign.Center,
            style = text15Regular,
        )
        // fillMaxWidth(0.5f) takes half of the maximum width the parent column offers.
        LagomButton(
            modifier = Modifier.fillMaxWidth(0.5f),
            text = stringResource(R.string.button_get_pro),
            onClick = onGetProClick,
        )
        // Only this text carries the switch-to-free action; it has no button styling of its own.
        Text(
            text = stringResource(R.string.trial_period_switch_to_free),
            modifier = Modifier.clickable(onClick = onSwitchToFreeClick),
            color = appColors.textSecondary,
            style = text14Medium,
        )
    }
}

/**
 * Shown only when the trial is not locked, and it carries the optional whitelist subtitle below
 * the status text.
 */
@Composable
private fun VpnStatusBlock(
    state: ConnectionState,
    whitelistFeatureAvailable: Boolean,
    whitelistConfiguring: Boolean,
    whitelistEnabled: Boolean,
    onWhitelistDetailsClick: () -> Unit,
) {
    // animateContentSize smooths height and width changes when the subtitle appears, disappears or
    // changes length.
    Column(
        modifier = Modifier.animateContentSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
    ) {
        // AnimatedContent animates between the old and new status text whenever the connection
        // state changes. The label names this animation in tooling.
        AnimatedContent(
            targetState = state,
            label = "vpn_state_text",
        ) { targetState ->
            Text(text = targetState.toStatusText())
        }
        // The subtitle is left out entirely when the feature is unavailable, and the column
        // resizes through animateContentSize.
        if (whitelistFeatureAvailable) {
            WhitelistMainSubtitle(
                whitelistConfiguring = whitelistConfiguring,
                whitelistEnabled = whitelistEnabled,
                onDetailsClick = onWhitelistDetailsClick,
            )
        }
    }
}

@Composable
private fun WhitelistMainSubtitle(
    whitelistConfiguring: Boolean,
    whitelistEnabled: Boolean,
    onDetailsClick: () -> Unit,
) {
    // Configuring takes priority over enabled, so a state with both flags set shows the
    // configuring text.
    when {
        whitelistConfiguring -> Text(
            text = stringResource(R.string.whitelist_auto_main_configuring),
            color = appColors.textTertiary,
            textAlign = TextAlign.Center,
            style = text12Medium,
        )

        whitelistEnabled -> Text(
            text = stringResource(R.string.whitelist_auto_main_active),
            color = appColors.textTertiary,
            textAlign = TextAlign.Center,
            style = text12Medium,
        )

        else -> Text(
            text = buildAnnotatedString {
                // The hint and the underlined action are joined by a single space into one
                // annotated string.
                append(stringResource(R.string.whitelist_auto_main_hint))
                append(" ")
                // Only the action part is underlined, but the clickable modifier covers the whole
                // text, so tapping anywhere on the hint opens the details.
                withStyle(
                    SpanStyle(
                        textDecoration = TextDecoration.Underline,
                    ),
                ) {
                    // This action text is the only visual cue that the subtitle can be tapped. The
                    // configuring and active states have no click handler.
                    append(stringResource(R.string.whitelist_auto_main_hint_action))
                }
            },
            modifier = Modifier.clickable(onClick = onDetailsClick),
            color = appColors.textTertiary,
            textAlign = TextAlign.Center,
            style = text12Medium,
        )
    }
}
