/*
 * Renders the profile screen from flat values and callbacks, so it holds no logic of its own
 * beyond local UI state. The toolbar visibility is shared by two observers. A nested-scroll
 * connection on the list sets it to false, and a coroutine watching the list position sets it back
 * to true, which makes hiding and showing independent one-way switches. The contact list and FAQ
 * entries are built on every recomposition before the Scaffold is laid out. All visible sections
 * then stack inside a single LazyColumn item, and every user action goes straight to the caller's
 * lambdas.
 */
package com.telmevik.lagomvpn.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.profile.components.FaqUiItem
import com.telmevik.lagomvpn.profile.components.LagomContactItem
import com.telmevik.lagomvpn.profile.components.ProfileContactsSection
import com.telmevik.lagomvpn.profile.components.FaqSection
import com.telmevik.lagomvpn.profile.components.FaqSupportBlock
import com.telmevik.lagomvpn.profile.components.ProInfoRow
import com.telmevik.lagomvpn.profile.components.ReferralSection
import com.telmevik.lagomvpn.profile.components.RandomEmojiAvatar
import com.telmevik.lagomvpn.profile.data.SocialLink
import com.telmevik.lagomvpn.uikit.SmoothExpandVisibility
import com.telmevik.lagomvpn.uikit.LagomLinkField
import com.telmevik.lagomvpn.uikit.LagomTitleToolbar
import com.telmevik.lagomvpn.uikit.LagomToolbarIconButton
import com.telmevik.lagomvpn.uikit.LagomPaymentRenewalEntryPoint
import com.telmevik.lagomvpn.uikit.PaymentRenewalEntryPointVariant
import com.telmevik.lagomvpn.uikit.modifiers.purpleGradientBackground
import com.telmevik.lagomvpn.uikit.modifiers.purpleGradientBorder
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.resources.R

/**
 * Used only by the region branch of the contact list, where they replace the server-provided
 * social links with fixed Instagram and TikTok entries.
 */
private const val RU_INSTAGRAM_URL = "https://www.instagram.com/example_app/"
private const val RU_TIKTOK_URL = "https://www.tiktok.com/@example_app"

@Composable
fun ProfileScreenContent(
    displayName: String,
    displayMail: String,
    isAuthorized: Boolean,
    renewalDate: String,
    trafficUsage: Int,
    isPro: Boolean,
    isRuRegion: Boolean,
    socialLinks: List<SocialLink>,
    onBackClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onLoginClick: () -> Unit,
    onGetProClick: () -> Unit,
    onFaqProClick: () -> Unit,
    onShareReferralClick: () -> Unit,
    onCopyReferralClick: () -> Unit,
    onSupportClick: () -> Unit,
    onTelegramClick: () -> Unit,
    onTelegramBotClick: () -> Unit,
    onSocialLinkClick: (String) -> Unit,
    onLinkMail: () -> Unit,
    onLinkTelegram: () -> Unit,
    showPaymentRenewalEntry: Boolean = false,
    showGracePeriodEntry: Boolean = false,
    onPaymentRenewalEntryClick: () -> Unit = {},
    playStoreLink: String = "https://cutt.ly/example",
    tgBotUrl: String = "https://t.me/ExampleApp_bot",
    tgChannelUrl: String = "https://t.me/ExampleApp",
    modifier: Modifier = Modifier
) {
    // Plain remembered state, so it survives recomposition but not configuration changes, and the
    // toolbar starts visible each time the screen is created.
    var isToolbarVisible by remember { mutableStateOf(true) }
    val listState = rememberLazyListState()

    // Hides the toolbar as soon as the user scrolls the list upwards
    val toolbarNestedScrollConnection = remember {
        // Remembered without keys, so the same connection instance stays attached to the list for
        // the screen's lifetime; it captures the setter of isToolbarVisible rather than its value.
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // A negative y means the gesture moves content toward later items. Requiring less
                // than -1 px filters out sub-pixel jitter, so a tiny drag of -0.5 px leaves the
                // toolbar as it is. Reverse scrolling never sets true here; that is left to the
                // effect below.
                if (available.y < -1f) {
                    isToolbarVisible = false
                }
                // Returning zero consumes nothing, so the list still receives the full scroll
                // delta and hiding the toolbar never steals movement from it.
                return Offset.Zero
            }
        }
    }

    // Shows the toolbar again once the list is back at its top
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the derived boolean changes, so the collector runs once per
        // arrival at the top rather than on every scroll frame; the false emissions are ignored
        // because hiding belongs to the scroll connection.
        snapshotFlow { !listState.canScrollBackward }
            .collect { isAtTop -> if (isAtTop) isToolbarVisible = true }
    }

    // Not remembered, so the list is rebuilt on each recomposition; calling stringResource inside
    // is allowed because buildList's lambda is inlined into the composable. The bot entry is
    // always first and support always last. For example, a non-region user with one Telegram link
    // gets three items, a region user gets five, and an empty socialLinks list gives two.
    val contactItems = buildList {
        add(
            LagomContactItem(
                iconRes = R.drawable.telegram_icon,
                text = stringResource(R.string.telegram_bot),
                onClick = onTelegramBotClick
            )
        )

        if (isRuRegion) {
            add(
                LagomContactItem(
                    iconRes = R.drawable.telegram_icon,
                    text = stringResource(R.string.main_menu_telegram),
                    onClick = onTelegramClick
                )
            )
            add(
                LagomContactItem(
                    iconRes = R.drawable.instagram,
                    text = stringResource(R.string.instagram),
                    onClick = { onSocialLinkClick(RU_INSTAGRAM_URL) }
                )
            )
            add(
                LagomContactItem(
                    iconRes = R.drawable.tiktok,
                    text = stringResource(R.string.button_social_media_tiktok),
                    onClick = { onSocialLinkClick(RU_TIKTOK_URL) }
                )
            )
        } else {
            // Each server link becomes one entry in the order received; the click passes that
            // link's own URL, not a fixed one.
            socialLinks.forEach { link ->
                val (iconRes, title) = socialLinkPresentation(link.type)
                add(
                    LagomContactItem(
                        iconRes = iconRes,
                        text = title,
                        onClick = { onSocialLinkClick(link.url) }
                    )
                )
            }
        }

        add(
            LagomContactItem(
                iconRes = R.drawable.ic_support,
                text = stringResource(R.string.button_home_support),
                onClick = onSupportClick
            )
        )
    }

    // In the region branch an Instagram entry is always added, so the hint is forced on. Otherwise
    // it follows the same case-insensitive type match that socialLinkPresentation uses, so
    // "Instagram" and "instagram" both turn it on.
    val showInstagramHint = if (isRuRegion) {
        true
    } else {
        socialLinks.any { it.type.equals("instagram", ignoreCase = true) }
    }

    // Seven fixed question/answer resource pairs; FaqSection receives them in this order.
    val faqItems = listOf(
        FaqUiItem(R.string.faq_1_question, R.string.faq_1_answer),
        FaqUiItem(R.string.faq_2_question, R.string.faq_2_answer),
        FaqUiItem(R.string.faq_3_question, R.string.faq_3_answer),
        FaqUiItem(R.string.faq_4_question, R.string.faq_4_answer),
        FaqUiItem(R.string.faq_5_question, R.string.faq_5_answer),
        FaqUiItem(R.string.faq_6_question, R.string.faq_6_answer),
        FaqUiItem(R.string.faq_7_question, R.string.faq_7_answer)
    )

    // The content lambda ignores the Scaffold's inner padding and window insets are zeroed, so the
    // list is laid out from the very top and does not jump when the toolbar animates in or out.
    // The toolbar overlays the list instead.
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .background(appColors.bgPrimary),
        topBar = {
            AnimatedVisibility(
                visible = isToolbarVisible,
                enter = slideInVertically(animationSpec = tween(220)) { -it } + fadeIn(tween(220)),
                exit = slideOutVertically(animationSpec = tween(180)) { -it } + fadeOut(tween(180))
            ) {
                // The trailing slot holds the settings button; its own end padding is zeroed and
                // spacing06 is applied through the modifier instead.
                LagomTitleToolbar(onBackClick = onBackClick) {
                    LagomToolbarIconButton(
                        icon = ImageVector.vectorResource(R.drawable.ic_settings),
                        onClick = onSettingsClick,
                        contentDescription = stringResource(R.string.settings_header_title),
                        tint = appColors.graphicPrimary,
                        endPadding = AppSpacing.spacing00,
                        modifier = Modifier.padding(end = AppSpacing.spacing06)
                    )
                }
            }
        },
        containerColor = appColors.bgPrimary,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { _ ->
        val contentPadding = PaddingValues(
            start = AppSpacing.spacing06,
            top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding(),
            end = AppSpacing.spacing06,
            bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() +
                    AppSpacing.spacing08
        )

        // contentPadding inserts the status-bar height at the top and the navigation-bar height
        // plus spacing08 at the bottom, so the first and last content clears system bars while
        // still scrolling beneath them. The nestedScroll modifier must wrap this list for
        // onPreScroll to see its gestures.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .nestedScroll(toolbarNestedScrollConnection),
            state = listState,
            contentPadding = contentPadding,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Every section lives in this one item, so nothing is recycled lazily.
            // canScrollBackward still reports whether the top of that item is visible, which is
            // what drives the toolbar.
            item {
                // Bottom spacing is added only for Pro users because only they have the info rows
                // directly below; for others the next visible block supplies its own top padding.
                RandomEmojiAvatar(
                    modifier = Modifier.padding(
                        top = AppSpacing.spacing05,
                        bottom = if (isPro) AppSpacing.spacing06 else 0.dp
                    ),
                    displayName = displayName,
                    displayMail = displayMail,
                    isAuthorized = isAuthorized,
                    isPro = isPro,
                    onLoginClick = onLoginClick,
                    onLinkMail = onLinkMail,
                    onLinkTelegram = onLinkTelegram
                )

                if (isPro) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // renewalDate is substituted as-is into the formatted resource, so the
                        // caller decides the date's format.
                        ProInfoRow(
                            dateText = stringResource(R.string.profile_pro_prolong_date, renewalDate),
                            modifier = Modifier.padding(8.dp)
                        )

                        // trafficUsage is passed as an Int format argument, so the resource must
                        // expect an integer placeholder.
                        ProInfoRow(
                            dateText = stringResource(R.string.profile_pro_traffic_usage, trafficUsage)
                        )
                    }
                }

                // When both flags are true, the grace-period variant wins; the payment-renewal
                // variant appears only when showPaymentRenewalEntry alone is set.
                if (showPaymentRenewalEntry || showGracePeriodEntry) {
                    LagomPaymentRenewalEntryPoint(
                        modifier = Modifier.padding(top = AppSpacing.spacing06),
                        variant = if (showGracePeriodEntry) {
                            PaymentRenewalEntryPointVariant.GracePeriod
                        } else {
                            PaymentRenewalEntryPointVariant.PaymentRenewal
                        },
                        onClick = onPaymentRenewalEntryClick
                    )
                }

                // Requires both a non-Pro user and the experiment flag from ExperimentManager; the
                // flag is read during composition, each time this item recomposes.
                val isPaymentVisible = !isPro && ExperimentManager.isPaymentEnabled()
                // Animates the offer card in and out instead of removing it abruptly, so a change
                // in Pro status collapses it smoothly.
                SmoothExpandVisibility(visible = isPaymentVisible) {
                    LagomLinkField(
                        modifier = Modifier
                            .padding(vertical = AppSpacing.spacing08)
                            .purpleGradientBorder(shape = RoundedCornerShape(AppRadius.radius06))
                            .purpleGradientBackground(RoundedCornerShape(AppRadius.radius06)),
                        title = stringResource(R.string.profile_offerwall_title),
                        description = stringResource(R.string.profile_offerwall_subtitle),
                        textureRes = R.drawable.button_background_ripple,
                        withButton = true,
                        buttonText = stringResource(R.string.button_get_pro),
                        onButtonClick = onGetProClick
                    )
                }

                // Rendered for every user regardless of Pro or authorization state.
                ReferralSection(
                    onShareClick = onShareReferralClick,
                    onCopyClick = onCopyReferralClick,
                    modifier = Modifier.padding(vertical = AppSpacing.spacing08)
                )

                // The three link parameters pass through unchanged from this function's defaults
                // or the caller's overrides.
                FaqSection(
                    items = faqItems,
                    isPro = isPro,
                    onPaywallClick = onFaqProClick,
                    playStoreLink = playStoreLink,
                    tgBotUrl = tgBotUrl,
                    tgChannelUrl = tgChannelUrl
                )

                FaqSupportBlock(onSupportClick = onSupportClick)

                // fillMaxWidth with Start arrangement left-aligns the heading even though the
                // column centres its children horizontally.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = AppSpacing.spacing08),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.contacts_title),
                        color = appColors.textPrimary,
                        style = text18Medium
                    )
                }

                // Receives the list assembled above; the order of contactItems is the order shown.
                ProfileContactsSection(
                    items = contactItems,
                    modifier = Modifier.padding(bottom = AppSpacing.spacing08)
                )

                // Placed last so it sits under the contacts it refers to; it uses the tertiary
                // colour and the small style.
                if (showInstagramHint) {
                    Text(
                        text = stringResource(R.string.instagram_hint),
                        color = appColors.textTertiary,
                        style = text12Medium
                    )
                }
            }
        }
    }
}

/**
 * Matching is case-insensitive through lowercase(), and the labels are literal text rather than
 * string resources. Any unknown type falls back to a globe icon and the raw type with its first
 * character uppercased, so "youtube" becomes "Youtube" while "YouTube" keeps its own capitals.
 */
private fun socialLinkPresentation(type: String): Pair<Int, String> = when (type.lowercase()) {
    "telegram" -> R.drawable.ic_telegram_24_dp to "Telegram"
    "twitter" -> R.drawable.ic_twitter_24_dp to "X (Twitter)"
    "facebook" -> R.drawable.ic_facebook_24_dp to "Facebook"
    "instagram" -> R.drawable.instagram_24_dp to "Instagram"
    "tiktok" -> R.drawable.ic_tiktok_24_dp to "TikTok"
    "email" -> R.drawable.ic_mail to "Mail"
    else -> R.drawable.ic_globe_24_dp to type.replaceFirstChar { it.uppercaseChar() }
}

/**
 * Signed-in non-Pro user: the offer card depends on the experiment flag, the single Telegram link
 * gives three contact items, and no Instagram hint appears.
 */
@Preview(showBackground = true, name = "Authorized User")
@Composable
private fun ProfileScreenContentPreview_Authorized() {
    AppTheme {
        ProfileScreenContent(
            displayName = "Quiet_Fox",
            displayMail = "quiet_fox@example.com",
            isAuthorized = true,
            renewalDate = "30 Jun 2025",
            trafficUsage = 80,
            isPro = false,
            isRuRegion = false,
            socialLinks = listOf(SocialLink("telegram", "https://t.me/example_channel")),
            onBackClick = {},
            onSettingsClick = {},
            onLoginClick = {},
            onGetProClick = {},
            onFaqProClick = {},
            onShareReferralClick = {},
            onCopyReferralClick = {},
            onSupportClick = {},
            onTelegramClick = {},
            onTelegramBotClick = {},
            onSocialLinkClick = {},
            onLinkMail = {},
            onLinkTelegram = {}
        )
    }
}

/**
 * Guest with empty strings and no social links: only the bot and support contacts appear, and the
 * hint stays hidden.
 */
@Preview(showBackground = true, name = "Guest (Not Authorized)")
@Composable
private fun ProfileScreenContentPreview_Guest() {
    AppTheme {
        ProfileScreenContent(
            displayName = "",
            displayMail = "",
            isAuthorized = false,
            renewalDate = "",
            trafficUsage = 0,
            isPro = false,
            isRuRegion = false,
            socialLinks = emptyList(),
            onBackClick = {},
            onSettingsClick = {},
            onLoginClick = {},
            onGetProClick = {},
            onFaqProClick = {},
            onShareReferralClick = {},
            onCopyReferralClick = {},
            onSupportClick = {},
            onTelegramClick = {},
            onTelegramBotClick = {},
            onSocialLinkClick = {},
            onLinkMail = {},
            onLinkTelegram = {}
        )
    }
}

/**
 * Pro user: both info rows appear under the avatar and the offer card stays collapsed whatever the
 * experiment flag says.
 */
@Preview(showBackground = true, name = "Pro User")
@Composable
private fun ProfileScreenContentPreview_ProUser() {
    AppTheme {
        ProfileScreenContent(
            displayName = "Quiet_Fox",
            displayMail = "quiet_fox@example.com",
            isAuthorized = true,
            renewalDate = "30 Jun 2025",
            trafficUsage = 80,
            isPro = true,
            isRuRegion = false,
            socialLinks = listOf(SocialLink("telegram", "https://t.me/example_channel")),
            onBackClick = {},
            onSettingsClick = {},
            onLoginClick = {},
            onGetProClick = {},
            onFaqProClick = {},
            onShareReferralClick = {},
            onCopyReferralClick = {},
            onSupportClick = {},
            onTelegramClick = {},
            onTelegramBotClick = {},
            onSocialLinkClick = {},
            onLinkMail = {},
            onLinkTelegram = {}
        )
    }
}
