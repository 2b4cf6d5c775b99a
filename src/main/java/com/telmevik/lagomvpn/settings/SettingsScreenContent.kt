/*
 * Builds the settings screen as one scrolling list whose rows are shown or hidden by the account,
 * subscription and payment flags the caller passes in. Taps are not handled here; each row calls
 * back through one of the lambda parameters. A toolbar sits above the list. It hides when the user
 * drags the content upward and reappears only once the list is back at its top, and both of those
 * steps write to a single shared visibility state. The three preview functions at the end render
 * the screen for a guest, a signed-in free user and a Pro user.
 */
package com.telmevik.lagomvpn.settings

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.profile.components.FaqUiItem
import com.telmevik.lagomvpn.profile.components.FaqSection
import com.telmevik.lagomvpn.settings.component.SettingsLinkField
import com.telmevik.lagomvpn.settings.component.SettingsProBage
import com.telmevik.lagomvpn.uikit.LagomPaymentRenewalEntryPoint
import com.telmevik.lagomvpn.uikit.LagomTitleToolbar
import com.telmevik.lagomvpn.uikit.PaymentRenewalEntryPointVariant
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

@Composable
fun SettingsScreenContent(
    modifier: Modifier = Modifier,
    displayName: String,
    displayMail: String,
    isAuthorized: Boolean,
    isPro: Boolean,
    isPaidProCancelled: Boolean,
    canCancelSubscription: Boolean,
    renewalDate: String,
    paymentEnabled: Boolean,
    onBackClick: () -> Unit = {},
    currentLanguageLabel: String,
    aboutApp: () -> Unit = {},
    onLanguageClick: () -> Unit,
    onRegionClick: () -> Unit,
    playStoreLink: String = "https://cutt.ly/example",
    tgBotUrl: String = "https://t.me/example_bot",
    tgChannelUrl: String = "https://t.me/example_channel",
    toPaywall: () -> Unit = {},
    onResumeCancelledProClick: () -> Unit = {},
    onFaqProClick: () -> Unit = {},
    linkTelegram: () -> Unit = {},
    linkMail: () -> Unit = {},
    onSupportClick: () -> Unit = {},
    onCancelProClick: () -> Unit = {},
    onLogoutClick: () -> Unit = {},
    onDeleteClick: () -> Unit = {},
    showPaymentRenewalEntry: Boolean = false,
    showGracePeriodEntry: Boolean = false,
    onPaymentRenewalEntryClick: () -> Unit = {},
) {
    // Seven question and answer string resource pairs, given to FaqSection in this order. The list
    // is built again on every recomposition because it is not wrapped in remember.
    val faqs = listOf(
        FaqUiItem(R.string.faq_1_question, R.string.faq_1_answer),
        FaqUiItem(R.string.faq_2_question, R.string.faq_2_answer),
        FaqUiItem(R.string.faq_3_question, R.string.faq_3_answer),
        FaqUiItem(R.string.faq_4_question, R.string.faq_4_answer),
        FaqUiItem(R.string.faq_5_question, R.string.faq_5_answer),
        FaqUiItem(R.string.faq_6_question, R.string.faq_6_answer),
        FaqUiItem(R.string.faq_7_question, R.string.faq_7_answer),
    )

    // Visibility state shared by the scroll connection and the LaunchedEffect below. It starts
    // true, so the toolbar is shown on first composition.
    var isToolbarVisible by remember { mutableStateOf(true) }
    val listState = rememberLazyListState()

    // Show the toolbar again once the list is back at its top
    LaunchedEffect(listState) {
        // snapshotFlow emits only when canScrollBackward changes, and false values are ignored, so
        // this effect can only reveal the toolbar. Hiding happens only in onPreScroll. The effect
        // is keyed on listState, so it runs once for the lifetime of that state.
        snapshotFlow { !listState.canScrollBackward }
            .collect { isAtTop -> if (isAtTop) isToolbarVisible = true }
    }
    // Hide the toolbar as soon as the user swipes the content up
    val toolbarNestedScrollConnection = remember {
        object : NestedScrollConnection {
            /**
             * Runs before the LazyColumn applies each scroll delta. The source is not checked, so
             * drag and fling deltas both count.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // An upward finger movement gives a negative y. Deltas between -1 and 0 are
                // ignored, so a 0.5px jitter keeps the toolbar, while a -12px swipe hides it.
                if (available.y < -1f) isToolbarVisible = false
                // Returning Offset.Zero consumes nothing, so the list still scrolls by the full
                // delta and the toolbar never slows the content.
                return Offset.Zero
            }
        }
    }

    // Attaching the connection to the LazyColumn is what routes that list's pre-scroll events into
    // onPreScroll above.
    val contentModifier = Modifier
        .fillMaxSize()
        .nestedScroll(toolbarNestedScrollConnection)

    // The content lambda ignores the Scaffold padding and contentWindowInsets is zero, so the list
    // draws from the top edge of the screen. The list's own contentPadding reserves room for the
    // status bar and the toolbar.
    Scaffold(
        modifier = modifier
            .fillMaxSize()
            .background(appColors.bgPrimary),
        topBar = {
            AnimatedVisibility(
                visible = isToolbarVisible,
                enter = slideInVertically(animationSpec = tween(220)) { -it } + fadeIn(tween(220)),
                exit = slideOutVertically(animationSpec = tween(180)) { -it } + fadeOut(tween(180)),
            ) {
                // The slide offset is -it, the toolbar's full height, so it enters from above over
                // 220 ms and leaves upward over 180 ms together with a fade.
                LagomTitleToolbar(
                    title = stringResource(R.string.settings_header_title),
                    onBackClick = onBackClick,
                )
            }
        },
        containerColor = appColors.bgPrimary,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { _ ->
        LazyColumn(
            modifier = contentModifier,
            state = listState,
            contentPadding = PaddingValues(
                start = AppSpacing.spacing05,
                end = AppSpacing.spacing06,
                top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding() + 64.dp,
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            )
        ) {
            // PRO BAGE
            if (paymentEnabled) {
                // The badge is shown only when payments are enabled. Its click does different
                // things by state: a non-Pro user is sent to the paywall, a Pro user whose paid
                // plan is cancelled is offered the resume action, and an active Pro user's tap
                // does nothing.
                item {
                    SettingsProBage(
                        onClick = {
                            if (!isPro) {
                                toPaywall() // Show Paywall
                            } else if (isPaidProCancelled) {
                                onResumeCancelledProClick()
                            }
                        },
                        isPro = isPro,
                        isPaidProCancelled = isPaidProCancelled,
                        renewalDate = renewalDate
                    )
                }
            }
            // One row covers both flags. If both are true, the grace period variant wins over
            // payment renewal.
            if (showPaymentRenewalEntry || showGracePeriodEntry) {
                item {
                    LagomPaymentRenewalEntryPoint(
                        onClick = onPaymentRenewalEntryClick,
                        modifier = Modifier.padding(top = AppSpacing.spacing04),
                        variant = if (showGracePeriodEntry) {
                            PaymentRenewalEntryPointVariant.GracePeriod
                        } else {
                            PaymentRenewalEntryPointVariant.PaymentRenewal
                        },
                    )
                }
            }
            // TG LINK

            if (isAuthorized) {
                // An empty displayName and the literal text "null" both count as not linked. In
                // that case the row shows the link title, has no value and can be clicked. With
                // "example_user", the row shows the linked title and the name, and it is not
                // clickable.
                item{
                    SettingsLinkField(
                        modifier = modifier.padding(top = AppSpacing.spacing02),
                        icon = ComposableSingletonsSettingsScreenContent.telegramIcon,
                        title = if (displayName.isEmpty() || displayName == "null")
                            stringResource(R.string.settings_telegram_link)
                        else
                            stringResource(R.string.settings_telegram_linked),
                        value = displayName.ifEmpty { null }.takeIf { it != "null" },
                        isClickable = displayName.isEmpty() || displayName == "null",
                        onLinkClick = linkTelegram,
                        withDescription = true,
                    )
                }
                // An empty mail address gives a null value and the link title. Unlike the Telegram
                // row, this row stays clickable even after a mail address is linked.
                item{
                    // MAIL LINK
                    SettingsLinkField(
                        icon = ComposableSingletonsSettingsScreenContent.mailIcon,
                        title = if (displayMail.isEmpty())
                            stringResource(R.string.settings_mail_link)
                        else
                            stringResource(R.string.settings_mail_linked),
                        value = displayMail.ifEmpty { null },
                        isClickable = true,
                        onLinkClick = linkMail,
                        withDescription = true,
                    )
                }
            }

            // onSupportClick is given both to a clickable modifier on the row and to onLinkClick.
            item{
                // Support link
                SettingsLinkField(
                    modifier = Modifier.clickable { onSupportClick() },
                    icon = ComposableSingletonsSettingsScreenContent.supportIcon,
                    title = stringResource(R.string.button_home_support),
                    isClickable = true,
                    onLinkClick = onSupportClick,
                )
            }

            // The language row only raises onLanguageClick. The currentLanguageLabel parameter is
            // not passed to it.
            item{
                // LANG SELECT
                SettingsLinkField(
                    icon = ComposableSingletonsSettingsScreenContent.languageIcon,
                    title = stringResource(R.string.settings_language),
                    isClickable = true,
                    onLinkClick = onLanguageClick,
                )
            }
            // The region row always shows and is always clickable. It raises onRegionClick.
            item{
                // REGION SELECT
                SettingsLinkField(
                    icon = ComposableSingletonsSettingsScreenContent.regionIcon,
                    title = stringResource(R.string.settings_region),
                    isClickable = true,
                    onLinkClick = onRegionClick,
                )
            }
            // The about row always shows. Its tap raises the aboutApp lambda.
            item{
                // About app
                SettingsLinkField(
                    icon = ComposableSingletonsSettingsScreenContent.aboutAppIcon,
                    title = stringResource(R.string.settings_about_app),
                    isClickable = true,
                    onLinkClick = aboutApp,
                )
            }
            // This prebuilt divider and the one after the FAQ item frame the FAQ block, whatever
            // the flags are.
            item(content = ComposableSingletonsSettingsScreenContent.dividerBeforeFaqItem)
            // FaqSection gets the Pro flag, the paywall callback and the three link defaults. Its
            // own top and bottom spacing is applied to the outer modifier parameter.
            item{
                // FAQ BLOCK
                FaqSection(
                    items = faqs,
                    isPro = isPro,
                    onPaywallClick = onFaqProClick,
                    playStoreLink = playStoreLink,
                    tgBotUrl = tgBotUrl,
                    tgChannelUrl = tgChannelUrl,
                    modifier = modifier.padding(vertical = AppSpacing.spacing02)
                )
            }
            // The second divider closes the FAQ block before the account actions at the end of the
            // list.
            item(content = ComposableSingletonsSettingsScreenContent.dividerAfterFaqItem)
            // [PRO & CANCEL] === Cancel Subscription ===
            if (isPro && canCancelSubscription) {
                // The cancel row appears only when the user is Pro and the caller also allows
                // cancelling. Being Pro alone is not enough.
                item{
                    SettingsLinkField(
                        icon = ComposableSingletonsSettingsScreenContent.cancelSubscriptionIcon,
                        title = stringResource(R.string.settings_cancel_subscription),
                        isClickable = true,
                        onLinkClick = onCancelProClick,
                    )
                }
            }
            // [AUTHORIZED] === Logout ===
            if (isAuthorized) {
                // Logout and delete account appear together, and only for an authorized user.
                item{
                    SettingsLinkField(
                        icon = ComposableSingletonsSettingsScreenContent.logoutIcon,
                        title = stringResource(R.string.settings_logout),
                        isClickable = true,
                        onLinkClick = onLogoutClick,
                    )
                }
                // Delete account is the last row of the list. For a guest, the list ends at the
                // FAQ divider or the cancel row instead.
                item{
                    // [AUTHORIZED] === Delete Account ===
                    SettingsLinkField(
                        icon = ComposableSingletonsSettingsScreenContent.deleteAccountIcon,
                        title = stringResource(R.string.settings_delete_account),
                        isClickable = true,
                        onLinkClick = onDeleteClick,
                    )
                }
            }
        }
    }
}

/**
 * Renders a signed-in free user with payments on. The badge row leads to the paywall, and the
 * Telegram row shows its linked state.
 */
@Composable
private fun SettingsScreenContentPreview_Authorized() =
    AppTheme {
        // Because isPro is false, the cancel row is hidden even though an account is linked.
        SettingsScreenContent(
            displayName = "example_user",
            displayMail = "user@example.com",
            isAuthorized = true,
            isPro = false,
            isPaidProCancelled = false,
            canCancelSubscription = false,
            renewalDate = "",
            paymentEnabled = true,
            currentLanguageLabel = "English",
            onLanguageClick = {},
            onRegionClick = {},
        )
    }

/**
 * Renders a guest.
 */
@Composable
private fun SettingsScreenContentPreview_Guest() =
    AppTheme {
        // With isAuthorized false, the Telegram, mail, logout and delete rows are all left out, so
        // the list holds only the badge, the general rows and the FAQ block.
        SettingsScreenContent(
            displayName = "",
            displayMail = "",
            isAuthorized = false,
            isPro = false,
            isPaidProCancelled = false,
            canCancelSubscription = false,
            renewalDate = "",
            paymentEnabled = true,
            currentLanguageLabel = "English",
            onLanguageClick = {},
            onRegionClick = {},
        )
    }

/**
 * Renders an active Pro user.
 */
@Composable
private fun SettingsScreenContentPreview_ProUser() =
    AppTheme {
        // Both isPro and canCancelSubscription are true, so the cancel row appears.
        // isPaidProCancelled is false, so a tap on the badge does nothing.
        SettingsScreenContent(
            displayName = "example_user",
            displayMail = "user@example.com",
            isAuthorized = true,
            isPro = true,
            isPaidProCancelled = false,
            canCancelSubscription = true,
            renewalDate = "01.01.2030",
            paymentEnabled = true,
            currentLanguageLabel = "English",
            onLanguageClick = {},
            onRegionClick = {},
        )
    }
