/*
 * Builds an onboarding page that shows a header and four benefit rows in a scrollable body. When
 * button text and all three callbacks are supplied, it also shows a legal-agreement line and a
 * primary button below that body. Each element gets its own visibility flag from
 * rememberStaggeredVisibility, keyed by a string built from animationKey. Each flag is paired with
 * a delay from staggeredFadeIn, so the elements fade in one after another from top to bottom. Rows
 * whose model sets showProBadge add an inline placeholder to their title, which
 * ShortOnboardingBenefitItem fills with ShortOnboardingProBadge.
 */
package com.telmevik.lagomvpn.onboarding.content

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telmevik.lagomvpn.uikit.PrivacyPolicyText
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Medium
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular

import com.telmevik.resources.R

/**
 * The title's annotated string and the inlineContent map both use this id, so the placeholder gets
 * its badge only while the two stay identical.
 */
private const val PRO_BADGE_INLINE_ID = "pro_badge"

/**
 * Splits the screen into a body column and an optional footer. animateEntrance and
 * deferUntilEntrance are passed unchanged to every visibility flag. Every derived key embeds
 * animationKey, so changing it re-creates every flag together and replays the whole entrance.
 */
@Composable
internal fun ShortOnboardingPage(
    animateEntrance: Boolean = false,
    animationKey: Any = Unit,
    deferUntilEntrance: Boolean = false,
    buttonText: String? = null,
    onNextClick: (() -> Unit)? = null,
    onPrivacyPolicyClicked: (() -> Unit)? = null,
    onTermsOfUseClicked: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The list is remembered without keys, so it is built once and keeps a fixed size of four.
    // That fixed size keeps the per-row remember calls in the loop below at stable positions.
    val items = remember {
        listOf(
            ShortOnboardingItemModel(
                titleRes = R.string.onboarding_short_benefit_security_title,
                subtitleRes = R.string.onboarding_short_benefit_security_subtitle,
                iconRes = R.drawable.ic_onboarding_shield,
            ),
            ShortOnboardingItemModel(
                titleRes = R.string.onboarding_short_benefit_family_title,
                subtitleRes = R.string.onboarding_short_benefit_family_subtitle,
                iconRes = R.drawable.ic_onboarding_users,
                showProBadge = true,
            ),
            ShortOnboardingItemModel(
                titleRes = R.string.onboarding_short_benefit_youtube_title,
                subtitleRes = R.string.onboarding_short_benefit_youtube_subtitle,
                iconRes = R.drawable.ic_onboarding_youtube,
                showProBadge = true,
            ),
            ShortOnboardingItemModel(
                titleRes = R.string.onboarding_short_benefit_switch_title,
                subtitleRes = R.string.onboarding_short_benefit_switch_subtitle,
                iconRes = R.drawable.ic_onboarding_bolt,
            ),
        )
    }

    val headerVisible = rememberStaggeredVisibility(
        animateEntrance = animateEntrance,
        animationKey = animationKey,
        deferUntilEntrance = deferUntilEntrance,
    )
    // The "-subtitle" suffix, like the "-item-" and "-legal"/"-cta" suffixes below, gives each
    // element a distinct key that still changes whenever animationKey changes.
    val subtitleVisible = rememberStaggeredVisibility(
        animateEntrance = animateEntrance,
        animationKey = "$animationKey-subtitle",
        deferUntilEntrance = deferUntilEntrance,
    )
    // This repeats the condition that later decides whether the footer is drawn. The two must stay
    // equal: otherwise the body takes only weighted space with nothing below it, or fills the
    // whole size and pushes the footer off screen.
    val hasFooter = buttonText != null && onNextClick != null &&
        onPrivacyPolicyClicked != null && onTermsOfUseClicked != null
    val scrollState = rememberScrollState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(top = AppSpacing.spacing11)
            .padding(bottom = AppSpacing.spacing06),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
    ) {
        // With a footer, weight(1f) gives the body the height left after the footer and the
        // spacing, and verticalScroll lets the rows scroll inside that bounded area.
        Column(
            modifier = Modifier
                .then(if (hasFooter) Modifier.weight(1f) else Modifier.fillMaxSize())
                .fillMaxWidth()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.spacing09),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
            ) {
                // With exit set to ExitTransition.None, a flag turning false hides the content at
                // once instead of fading it out.
                AnimatedVisibility(
                    visible = headerVisible,
                    enter = staggeredFadeIn(0),
                    exit = ExitTransition.None,
                    content = ComposableSingletonsShortOnboardingPageKt.titleText,
                )
                AnimatedVisibility(
                    visible = subtitleVisible,
                    enter = staggeredFadeIn(150),
                    exit = ExitTransition.None,
                    content = ComposableSingletonsShortOnboardingPageKt.subtitleText,
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.spacing08),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
            ) {
                // Row delays follow 300 + index * 150, giving 300, 450, 600 and 750 ms. The rows
                // therefore start after the subtitle at 150 ms and before the legal line at 900
                // ms.
                items.forEachIndexed { index, item ->
                    val itemVisible = rememberStaggeredVisibility(
                        animateEntrance = animateEntrance,
                        animationKey = "$animationKey-item-$index",
                        deferUntilEntrance = deferUntilEntrance,
                    )
                    AnimatedVisibility(
                        visible = itemVisible,
                        enter = staggeredFadeIn(300 + index * 150),
                        exit = ExitTransition.None,
                    ) {
                        ShortOnboardingBenefitItem(
                            model = item,
                            showDivider = index != items.lastIndex,
                        )
                    }
                }
            }
        }

        if (buttonText != null && onNextClick != null &&
            onPrivacyPolicyClicked != null && onTermsOfUseClicked != null
        ) {
            val legalVisible = rememberStaggeredVisibility(
                animateEntrance = animateEntrance,
                animationKey = "$animationKey-legal",
                deferUntilEntrance = deferUntilEntrance,
            )
            val ctaVisible = rememberStaggeredVisibility(
                animateEntrance = animateEntrance,
                animationKey = "$animationKey-cta",
                deferUntilEntrance = deferUntilEntrance,
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.spacing06),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
            ) {
                // The legal line starts at 900 ms and the button at 1050 ms. With 500 ms fades,
                // the button finishes last at 1550 ms.
                AnimatedVisibility(
                    visible = legalVisible,
                    enter = staggeredFadeIn(900),
                    exit = ExitTransition.None,
                ) {
                    PrivacyPolicyText(
                        agreementTextRes = R.string.legal_onboarding_step1,
                        onPrivacyPolicyClicked = onPrivacyPolicyClicked,
                        onTermsOfUseClicked = onTermsOfUseClicked,
                    )
                }
                AnimatedVisibility(
                    visible = ctaVisible,
                    enter = staggeredFadeIn(1050),
                    exit = ExitTransition.None,
                ) {
                    PrimaryFooterButton(
                        text = buttonText,
                        onClick = onNextClick,
                    )
                }
            }
        }
    }
}

/**
 * Draws one benefit row: a 24dp icon and a weighted text column. The column holds the title with
 * an optional badge, the subtitle and an optional divider.
 */
@Composable
internal fun ShortOnboardingBenefitItem(
    model: ShortOnboardingItemModel,
    showDivider: Boolean,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(model.iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = appColors.graphicPrimary,
        )

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 8.dp),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = AppSpacing.spacing02),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing02),
            ) {
                val title = stringResource(model.titleRes)
                // Keyed on the resolved string and the badge flag, so the annotated title is
                // rebuilt when the string resource resolves differently or the flag changes. "PRO"
                // is the alternate text stored for the inline content.
                val titleText = remember(title, model.showProBadge) {
                    buildAnnotatedString {
                        append(title)
                        if (model.showProBadge) {
                            appendInlineContent(PRO_BADGE_INLINE_ID, "PRO")
                        }
                    }
                }
                Text(
                    text = titleText,
                    style = text15Medium,
                    color = appColors.textPrimary,
                    modifier = Modifier.fillMaxWidth(),
                    inlineContent = if (model.showProBadge) {
                        mapOf(
                            PRO_BADGE_INLINE_ID to InlineTextContent(
                                placeholder = Placeholder(
                                    width = 46.sp,
                                    height = 20.sp,
                                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
                                ),
                            ) { ShortOnboardingProBadge() },
                        )
                    } else {
                        // Without a badge, the annotated string has no inline id, so an empty map
                        // is enough.
                        emptyMap()
                    },
                )
                Text(
                    text = stringResource(model.subtitleRes),
                    style = text15Regular,
                    color = appColors.textSecondary,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // The divider sits inside the text column rather than the row, so it starts under the
            // text and not under the icon.
            if (showDivider) {
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 1.dp,
                    color = appColors.bgDivider,
                )
            }
        }
    }
}

/**
 * Draws the badge as an accent-coloured surface with 6dp rounded corners, tilted by -4 degrees.
 * The rotation only affects drawing, not the placeholder space reserved by the title.
 */
@Composable
internal fun ShortOnboardingProBadge(
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.rotate(-4f),
        shape = RoundedCornerShape(6.dp),
        color = appColors.bgAccent,
    ) {
        ComposableSingletonsShortOnboardingPageKt.proBadgeLabel()
    }
}

/**
 * Starts hidden when the entrance is animated or deferred, and turns visible once
 * [animateEntrance] becomes true for the given [animationKey].
 */
@Composable
private fun rememberStaggeredVisibility(
    animateEntrance: Boolean,
    animationKey: Any,
    deferUntilEntrance: Boolean,
): Boolean {
    // The state is re-created when any key changes. It starts visible only when neither animating
    // nor deferring. For example, false/false gives true at once, so the element shows without
    // playing the fade. Any case with animation or deferral starts false and stays false until
    // animateEntrance is true.
    val visible = remember(animationKey, animateEntrance, deferUntilEntrance) {
        mutableStateOf(!animateEntrance && !deferUntilEntrance)
    }
    // The effect runs after the first composition with the hidden state. AnimatedVisibility
    // therefore sees false and then true, which plays the enter transition. With
    // deferUntilEntrance true and animateEntrance false, the flag stays hidden until
    // animateEntrance flips.
    LaunchedEffect(animationKey, animateEntrance) {
        if (animateEntrance) {
            visible.value = true
        }
    }
    // The value is read here, inside composition, so the caller recomposes when the effect sets it
    // to true.
    return visible.value
}

/**
 * Every element uses the same 500 ms fade with LinearOutSlowInEasing. Only the start delay
 * differs, which creates the stagger.
 */
private fun staggeredFadeIn(delayMs: Int): EnterTransition {
    return fadeIn(animationSpec = tween(durationMillis = 500, delayMillis = delayMs, easing = LinearOutSlowInEasing))
}

/**
 * A badge row model shared by both previews. The second preview copies it with a different title.
 */
internal val previewProBadgeItem = ShortOnboardingItemModel(
    titleRes = R.string.onboarding_short_benefit_family_title,
    subtitleRes = R.string.onboarding_short_benefit_family_subtitle,
    iconRes = R.drawable.ic_onboarding_users,
    showProBadge = true,
)

@PreviewLightDark
@Composable
private fun ShortOnboardingBenefitItemProBadgePreview() {
    AppTheme {
        Box(Modifier.padding(AppSpacing.spacing06)) {
            ShortOnboardingBenefitItem(
                model = previewProBadgeItem,
                showDivider = false,
            )
        }
    }
}

/**
 * Renders the badge row at a fixed width of 400dp with another title string, to view how the title
 * and badge placeholder lay out within that width.
 */
@Preview(widthDp = 400, showBackground = false)
@Composable
private fun ShortOnboardingBenefitItemProBadgeWrapPreview() {
    AppTheme {
        Box(Modifier.padding(AppSpacing.spacing06)) {
            ShortOnboardingBenefitItem(
                model = previewProBadgeItem.copy(
                    titleRes = R.string.onboarding_short_title,
                ),
                showDivider = false,
            )
        }
    }
}
