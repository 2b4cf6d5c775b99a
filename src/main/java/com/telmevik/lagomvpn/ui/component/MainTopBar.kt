/*
 * Draws the main screen's top bar: a logo that reacts only to long presses, a fading pro badge,
 * and a cluster of 40 dp action buttons pushed to the end. MainTopBar chooses between two button
 * layouts using showRaffleButton. One layout has raffle, feedback and profile buttons as equal
 * rounded squares. The other has a feedback pill that shrinks on its own, followed by a circular
 * profile button. FeedbackButton holds the only saved state here, a flag that flips once after a
 * delay and then stays set across recreation.
 */
package com.telmevik.lagomvpn.ui.component

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.modifiers.debouncedClickable
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R
import kotlinx.coroutines.delay

/**
 * Callbacks are forwarded untouched to the buttons they belong to; onRaffleClick is reachable only
 * when showRaffleButton is true.
 */
@Composable
fun MainTopBar(
    modifier: Modifier = Modifier,
    isPro: Boolean = false,
    showRaffleButton: Boolean = false,
    onProfileClick: () -> Unit,
    onFeedbackClick: () -> Unit,
    onRaffleClick: () -> Unit = {},
    onLogoLongTap: () -> Unit = {},
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val logoInteractionSource = remember { MutableInteractionSource() }
        // onClick is a no-op and indication is null, so a short tap shows nothing and does
        // nothing; only a long press reaches onLogoLongTap. The remembered interaction source
        // keeps one instance across recompositions.
        Image(
            painter = painterResource(R.drawable.lagom_logo),
            contentDescription = "Lagom Logo",
            modifier =
                Modifier
                    .size(width = 78.dp, height = 24.dp)
                    .combinedClickable(
                        interactionSource = logoInteractionSource,
                        indication = null,
                        onClick = {},
                        onLongClick = onLogoLongTap,
                    ),
        )
        // Only fades are given, so the badge's width is taken up at once on enter and freed only
        // after the 250 ms fade-out ends; just the alpha animates.
        AnimatedVisibility(
            visible = isPro,
            enter =
                fadeIn(
                    animationSpec =
                        tween(
                            durationMillis = PRO_BADGE_ANIMATION_DURATION_MS,
                            easing = FastOutSlowInEasing,
                        ),
                ),
            exit =
                fadeOut(
                    animationSpec =
                        tween(
                            durationMillis = PRO_BADGE_ANIMATION_DURATION_MS,
                            easing = FastOutSlowInEasing,
                        ),
                ),
        ) {
            ProBadgeContent()
        }
        // The weighted spacer absorbs all leftover width, so the button row always sits at the far
        // end however wide the badge is.
        Spacer(Modifier.weight(1f))
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The raffle layout uses fixed, non-animated feedback and profile buttons, so the
            // collapsing pill appears only when the raffle button is hidden.
            if (showRaffleButton) {
                RaffleHeaderButton(onClick = onRaffleClick)
                StaticTopBarIconButton(
                    iconRes = R.drawable.thumb_up_24_dp,
                    contentDescription = "Feedback",
                    onClick = onFeedbackClick,
                )
                StaticTopBarIconButton(
                    iconRes = R.drawable.main_profile_icon,
                    contentDescription = "profile icon",
                    onClick = onProfileClick,
                )
            } else {
                // Clip comes before background and the click modifier so both the fill and the
                // touch area follow the circle; clipToCircle is passed only here, matching the
                // circular shape.
                FeedbackButton(onClick = onFeedbackClick)
                // Profile icon
                Box(
                    modifier =
                        Modifier
                            .clip(CircleShape)
                            .size(40.dp)
                            .background(
                                appColors.bgOpaque,
                            ).debouncedClickable(clipToCircle = true, onClick = onProfileClick),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.main_profile_icon),
                        contentDescription = "profile icon",
                        modifier = Modifier.size(24.dp),
                        tint = appColors.graphicPrimary,
                    )
                }
            }
        }
    }
}

/**
 * Same 40 dp rounded-square frame as StaticTopBarIconButton, but filled with the shared gradient
 * brush and a 32 dp image scaled with Fit instead of a tinted 24 dp icon.
 */
@Composable
private fun RaffleHeaderButton(
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .size(40.dp)
            .background(SummerRaffleButtonBrush)
            .debouncedClickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(R.drawable.summer_gift),
            contentDescription = "\u0420\u0430\u0437\u0434\u0430\u0447\u0430 \u043f\u0440\u0438\u0437\u043e\u0432",
            modifier = Modifier.size(32.dp),
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * Fixed-size counterpart to FeedbackButton: a 12 dp rounded 40 dp square with a 24 dp icon tinted
 * graphicPrimary, leaving 8 dp of fill on each side.
 */
@Composable
private fun StaticTopBarIconButton(
    @DrawableRes iconRes: Int,
    contentDescription: String,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .size(40.dp)
            .background(appColors.bgOpaque)
            .debouncedClickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = contentDescription,
            modifier = Modifier.size(24.dp),
            tint = appColors.graphicPrimary,
        )
    }
}

/**
 * Starts as an icon-plus-label pill, then after FEEDBACK_COLLAPSE_DELAY_MS collapses to the icon
 * alone, animating corner radius, width and label fade together over
 * FEEDBACK_ANIMATION_DURATION_MS.
 */
@Composable
private fun FeedbackButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // rememberSaveable keeps the collapsed state across configuration changes, so a recreated bar
    // does not expand again and replay the delay.
    var isIconOnly by rememberSaveable { mutableStateOf(false) }
    // Keyed on Unit, this runs once each time the button enters composition. If it leaves before
    // 2000 ms, the coroutine is cancelled while the flag is still false, so the next entry waits
    // the full delay again.
    LaunchedEffect(Unit) {
        if (!isIconOnly) {
            delay(FEEDBACK_COLLAPSE_DELAY_MS)
            isIconOnly = true
        }
    }

    // One transition on isIconOnly drives the corner radius, keeping its timing tied to the same
    // state change that hides the label.
    val updateTransition = updateTransition(isIconOnly, label = "feedback")
    val corner by
        updateTransition.animateDp(
            label = "corner",
            transitionSpec = {
                tween(
                    durationMillis = FEEDBACK_ANIMATION_DURATION_MS,
                    easing = FastOutSlowInEasing,
                )
            },
        ) { iconOnly ->
            if (iconOnly) 20.dp else AppRadius.radiusFull
        }

    val interactionSource = remember { MutableInteractionSource() }
    val indication = LocalIndication.current

    // Order matters: clip precedes background and clickable so both follow the animated corner.
    // Padding follows clickable so the 8 dp margins are still tappable. animateContentSize comes
    // last, so the width eases down as the label leaves.
    Row(
        modifier =
            modifier
                .height(40.dp)
                .clip(RoundedCornerShape(corner))
                .background(appColors.bgOpaque)
                .clickable(
                    interactionSource = interactionSource,
                    indication = indication,
                    onClick = onClick,
                ).padding(horizontal = 8.dp)
                .animateContentSize(
                    animationSpec = tween(FEEDBACK_ANIMATION_DURATION_MS, easing = FastOutSlowInEasing),
                ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.thumb_up_24_dp),
            contentDescription = "Feedback",
            modifier = Modifier.size(24.dp),
            tint = appColors.graphicPrimary,
        )
        // The label's fade runs alongside animateContentSize's width change, both with the same
        // 400 ms tween, so the text fades while the pill narrows.
        AnimatedVisibility(
            visible = !isIconOnly,
            enter =
                fadeIn(
                    animationSpec =
                        tween(
                            durationMillis = FEEDBACK_ANIMATION_DURATION_MS,
                            easing = FastOutSlowInEasing,
                        ),
                ),
            exit =
                fadeOut(
                    animationSpec =
                        tween(
                            durationMillis = FEEDBACK_ANIMATION_DURATION_MS,
                            easing = FastOutSlowInEasing,
                        ),
                ),
        ) {
            FeedbackLabelContent()
        }
    }
}

/**
 * Wraps the standard layout's content in AppTheme so appColors and the other theme values the bar
 * reads are provided.
 */
@Composable
private fun MainTopBarPreview() {
    AppTheme {
        MainTopBarPreviewContent()
    }
}

/**
 * Same theme wrapper as MainTopBarPreview, for the raffle layout's content.
 */
@Composable
private fun MainTopBarRafflePreview() {
    AppTheme {
        MainTopBarRafflePreviewContent()
    }
}

/**
 * Milliseconds the feedback pill stays expanded before collapsing to its icon.
 */
private const val FEEDBACK_COLLAPSE_DELAY_MS = 2000L
/**
 * Shared by the corner tween, the size animation and the label fade so the three stay in step.
 */
private const val FEEDBACK_ANIMATION_DURATION_MS = 400
private const val PRO_BADGE_ANIMATION_DURATION_MS = 250

/**
 * linearGradient with no start or end runs from the top-left to the bottom-right of the drawn
 * area, here the raffle button's 40 dp box.
 */
private val SummerRaffleButtonBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFF0B8EFF),
        Color(0xFF8ECBFF),
        Color(0xFFBADFFF),
    ),
)
