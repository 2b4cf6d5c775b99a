/*
 * Builds the support screen: a scrolling list of contact rows for email, chat and Telegram, then a
 * divider and an FAQ section. Each contact row appears only when its ExperimentManager flag is on.
 * Data comes from three places: the view model's viewState (region and pro status), the shared
 * SupportUnreadMessagesCount state, and the flags, which are read each time the list content is
 * composed. Clicks on the contact rows go back out through the caller's lambdas. The FAQ paywall
 * action goes through the paywall gate; if the gate lets it through, it sets showBilling, which
 * shows BillingBottomSheet after the Scaffold until its dismiss request clears the flag.
 */
package com.telmevik.lagomvpn.support

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.telmevik.lagomvpn.billing.BillingBottomSheet
import com.telmevik.lagomvpn.billing.rememberPaywallGate
import com.telmevik.lagomvpn.profile.components.FaqSection
import com.telmevik.lagomvpn.profile.components.FaqUiItem
import com.telmevik.lagomvpn.uikit.LagomTextBadge
import com.telmevik.lagomvpn.uikit.LagomTextBadgeSize
import com.telmevik.lagomvpn.uikit.LagomTitleToolbar
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.resources.R
import org.koin.compose.viewmodel.koinViewModel

/**
 * Passed to FaqSection as playStoreLink and not used anywhere else in this file.
 */
private const val FAQ_DOWNLOAD_LINK = "https://links.example/faq-download"

/**
 * Callers supply the contact destinations and click handlers. The view model defaults to one
 * resolved by Koin, so a caller can pass its own instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportScreen(
    navHostController: NavHostController,
    tgBotUrl: String,
    tgChannelUrl: String,
    supportEmail: String,
    onBackClick: () -> Unit,
    onChatClick: () -> Unit,
    onEmailClick: () -> Unit,
    onPrivacyPolicyClicked: () -> Unit,
    onTgClick: () -> Unit = {},
    viewModel: SupportViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below started. viewState
    // supplies isRuRegion for the Telegram row and isPro for the FAQ section.
    val viewState by viewModel.viewState.collectAsStateWithLifecycle()
    // rememberSaveable keeps an open billing sheet open across configuration changes, because a
    // Boolean can be saved.
    var showBilling: Boolean by rememberSaveable { mutableStateOf(false) }
    val paywallGate = rememberPaywallGate()

    // The sheet can't be dragged to hidden; it is closed through onDismiss.
    val sheetState = rememberModalBottomSheetState(true, confirmValueChange = { it != SheetValue.Hidden })
    // Unlike viewState, this uses plain collectAsState, so it keeps collecting regardless of
    // lifecycle. The chat row reads value inside its own item, so a change in the count recomposes
    // that item.
    val unreadMessagesCount: State<Int> = SupportUnreadMessagesCount.state.collectAsState()

    // enterAlwaysScrollBehavior collapses the toolbar as the list scrolls forward and brings it
    // back on any backward scroll. It only receives those scroll events because the Scaffold's
    // nestedScroll modifier below is connected to it.
    val scrollBehavior: TopAppBarScrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(
        rememberTopAppBarState(),
    )

    // The list holds string resource ids, not text, and is rebuilt on every recomposition of
    // SupportScreen. It has seven entries in a fixed order.
    val faqItems =
        listOf(
            FaqUiItem(
                question = R.string.faq_1_question,
                answer = R.string.faq_1_answer,
            ),
            FaqUiItem(
                question = R.string.faq_2_question,
                answer = R.string.faq_2_answer,
            ),
            FaqUiItem(
                question = R.string.faq_3_question,
                answer = R.string.faq_3_answer,
            ),
            FaqUiItem(
                question = R.string.faq_4_question,
                answer = R.string.faq_4_answer,
            ),
            FaqUiItem(
                question = R.string.faq_5_question,
                answer = R.string.faq_5_answer,
            ),
            FaqUiItem(
                question = R.string.faq_6_question,
                answer = R.string.faq_6_answer,
            ),
            FaqUiItem(
                question = R.string.faq_7_question,
                answer = R.string.faq_7_answer,
            ),
        )

    // The modifier background and containerColor both use bgPrimary, so the toolbar, the padded
    // areas and the content share one color. Because contentWindowInsets is limited to navigation
    // bars, innerPadding covers the top bar height and the navigation bar. The list takes only the
    // vertical values from innerPadding as contentPadding, so items scroll under the bars while
    // the first and last items stay clear of them.
    Scaffold(
        modifier =
        Modifier
            .fillMaxSize()
            .background(getAppColors().bgPrimary)
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            LagomTitleToolbar(
                modifier = Modifier.background(getAppColors().bgPrimary),
                title = stringResource(R.string.button_home_support),
                scrollBehavior = scrollBehavior,
                onBackClick = onBackClick,
            )
        },
        containerColor = getAppColors().bgPrimary,
        contentWindowInsets = WindowInsets.navigationBars,
    ) { innerPadding: PaddingValues ->

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding =
            PaddingValues(
                start = AppSpacing.spacing05,
                top = innerPadding.calculateTopPadding(),
                end = AppSpacing.spacing06,
                bottom = innerPadding.calculateBottomPadding(),
            ),
        ) {
            // If all three contact flags are off, the list starts directly with the divider.
            if (ExperimentManager.isEmailSupportEnabled()) {
                item {
                    SupportLinkField(
                        title = stringResource(R.string.support_cell_email_title),
                        subtitle = supportEmail,
                        icon = ComposableSingletons.mailIconLambda,
                        onClick = onEmailClick,
                    )
                }
            }

            // The badge depends only on whether the count is positive: a count of 0 shows no
            // badge, and a count of 3 shows the same badge as a count of 1.
            if (ExperimentManager.isChatSupportEnabled()) {
                item {
                    SupportLinkField(
                        title = stringResource(R.string.support_cell_chat_title),
                        subtitle = stringResource(R.string.supprot_cell_chat_subtitle),
                        hasNewMessage = unreadMessagesCount.value > 0,
                        icon = ComposableSingletons.supportIconLambda,
                        onClick = onChatClick,
                    )
                }
            }

            // This row needs both the flag and isRuRegion. Its subtitle is a fixed literal, not a
            // resource, and onTgClick defaults to doing nothing.
            if (ExperimentManager.isTelegramSupportEnabled() && viewState.isRuRegion) {
                item {
                    SupportLinkField(
                        title = stringResource(R.string.support_write_telegram),
                        subtitle = "AcmeHelpdesk",
                        icon = ComposableSingletons.telegramIconLambda,
                        onClick = onTgClick,
                    )
                }
            }

            // The divider is always present, so it separates any contact rows from the FAQ
            // section.
            item(content = ComposableSingletons.dividerLambda)

            item {
                FaqSection(
                    items = faqItems,
                    isPro = viewState.isPro,
                    onPaywallClick = {
                        paywallGate.request {
                            // This runs only if and when paywallGate.request invokes the lambda;
                            // setting the flag then composes the sheet below.
                            showBilling = true
                        }
                    },
                    withTitle = true,
                    playStoreLink = FAQ_DOWNLOAD_LINK,
                    tgBotUrl = tgBotUrl,
                    tgChannelUrl = tgChannelUrl,
                    modifier = Modifier.padding(vertical = AppSpacing.spacing02),
                )
            }
        }
    }

    // The sheet is composed only while showBilling is true. onDismissRequest clears the flag,
    // which removes the sheet; the fixed placementId tells the billing sheet which entry point
    // opened it.
    if (showBilling) {
        BillingBottomSheet(
            sheetState = sheetState,
            onDismissRequest = { showBilling = false },
            onPrivacyPolicyClicked = onPrivacyPolicyClicked,
            navHostController = navHostController,
            placementId = "support_faq_button_tap",
        )
    }
}

/**
 * Draws one contact row: a full-width, 64 dp tall row that is clickable everywhere, with a
 * caller-supplied icon slot. The caller's modifier is applied first, before fillMaxWidth,
 * clickable and height.
 */
@Composable
private fun SupportLinkField(
    title: String,
    subtitle: String? = null,
    hasNewMessage: Boolean = false,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
    onClick: () -> Unit,
) {
    Row(
        modifier =
        modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .height(64.dp),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon()
        // weight(1f) gives the text column all the width left after the icon and the spacing.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing01),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing02),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = title,
                    color = getAppColors().textPrimary,
                    style = text15Regular,
                )

                // The badge sits in the same inner row as the title, just after it.
                if (hasNewMessage) {
                    LagomTextBadge(
                        text = stringResource(R.string.support_cell_chat_new_message),
                        size = LagomTextBadgeSize.S,
                    )
                }
            }
            // When subtitle is null, the second line is left out, so the title alone is centered
            // vertically in the 64 dp row.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    color = getAppColors().textSecondary,
                    style = text15Regular,
                )
            }
        }
    }
}
