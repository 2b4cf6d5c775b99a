/*
 * Shows a modal bottom sheet that lists VPN servers and picks, from the subscription state, what
 * each row and header looks like and what a tap on it does. The subscription info is reduced to
 * trial, trial-expired and pro-active flags, and these drive the upsell item, the promo banners,
 * the captions and the click handlers. A tap on a reachable server calls onServerSelected and then
 * closes the sheet. A tap on a locked server, when payment is enabled, logs metrics and goes
 * through the paywall gate, which can set a saveable flag that composes a second billing sheet.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.billing.BillingBottomSheet
import com.telmevik.lagomvpn.billing.rememberPaywallGate
import com.telmevik.lagomvpn.main.MainState
import com.telmevik.lagomvpn.promo.ui.PromoBannerSection
import com.telmevik.lagomvpn.promo.ui.toDisplayBanners
import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo
import com.telmevik.lagomvpn.ui.component.TrialExpiredServerListItem
import com.telmevik.lagomvpn.uikit.SubAdButton
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.util.time.toInstantUtcLenientOrNull
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.lagomvpn.vpn_gate.ServerSubscriptionAccess
import com.telmevik.lagomvpn.vpn_gate.model.Server
import com.telmevik.resources.R
import java.time.Instant
import kotlinx.coroutines.launch

/**
 * Compared with subscriptionInfo.tariff.id to derive both the trial flag and the trial-expiry
 * flag.
 */
private const val TRIAL_TARIFF_ID = "e8f9a1b2-c3d4-4e5f-a6b7-8c9d0e1f2a3b"

/**
 * The whitelist parameters have defaults, so callers that leave out whitelistFeatureAvailable get
 * no whitelist row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServerListBottomSheet(
    servers: List<Server>,
    mainState: MainState,
    sub: String,
    onDismissRequest: () -> Unit,
    onServerSelected: (Server) -> Unit,
    onAutoConnectClick: (Boolean) -> Unit,
    onPrivacyPolicyClicked: () -> Unit,
    subscriptionInfo: SubscriptionInfo?,
    mainMetricsUseCase: MainMetricsUseCase,
    navHostController: NavHostController,
    onReloadPingClick: () -> Unit,
    whitelistFeatureAvailable: Boolean = false,
    onWhitelistToggle: (Boolean) -> Unit = {},
    onWhitelistInfoClick: () -> Unit = {},
) {
    // Keyed on serverListPromo, so the conversion reruns only when that promo object changes.
    val displayBanners = remember(mainState.serverListPromo) {
        mainState.serverListPromo.toDisplayBanners("server_list_remote")
    }
    val scope = rememberCoroutineScope()
    // With skipPartiallyExpanded the sheet opens straight to full height, and hide() goes straight
    // to Hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // rememberSaveable keeps the billing sheet open across configuration changes such as rotation.
    var showOffer by rememberSaveable { mutableStateOf(false) }
    val gate = rememberPaywallGate()
    // confirmValueChange vetoes every change to Hidden, so the billing sheet cannot be dragged
    // closed by the user. It goes away only when showOffer turns false and it leaves composition.
    val billingSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { it != SheetValue.Hidden },
    )

    // Holds only the trial flag, whatever the expiry, and feeds isOneDayTrialTariff on the billing
    // sheet.
    val isTrialTariff = remember(subscriptionInfo) {
        subscriptionInfo?.tariff?.id == TRIAL_TARIFF_ID
    }

    // For the trial tariff this is true when the subscription reports isExpired, or when the
    // parsed expiresOn is not later than now. Every other tariff yields false.
    val isTrialExpired = remember(subscriptionInfo) {
        if (subscriptionInfo?.tariff?.id == TRIAL_TARIFF_ID) {
            when {
                subscriptionInfo.subscription.isExpired -> true
                else -> {
                    // An unparseable expiry date is treated as not expired.
                    val exp = subscriptionInfo.subscription.expiresOn.toInstantUtcLenientOrNull()
                    // Using !isBefore makes the exact expiry instant count as expired: if
                    // expiresOn equals now, the value is true.
                    exp != null && !Instant.now().isBefore(exp)
                }
            }
        } else {
            false
        }
    }

    // Only trial expiry demotes a pro tariff here, because isTrialExpired is false for every
    // non-trial tariff. A trial tariff with isPro true and a past expiry gives false.
    val isProAndActive = remember(subscriptionInfo, isTrialExpired) {
        subscriptionInfo?.tariff?.isPro == true && !isTrialExpired
    }

    // Remembered without a key, so it is read once while this sheet stays in composition, and
    // later experiment changes are not seen here.
    val isPaymentEnabled = remember { ExperimentManager.isPaymentEnabled() }

    val filteredServers = remember(servers, mainState.isRuRegion) {
        if (mainState.isRuRegion) {
            servers
        } else {
            // Outside the RU region YouTube servers are hidden.
            servers.filterNot { it.name?.contains("YouTube", ignoreCase = true) == true }
        }
    }
    // Servers with access FREE go to the first list and every other access value goes to
    // proServers. For example, [A FREE, B PRO, C FREE] becomes ([A, C], [B]).
    val (freeServers, proServers) = remember(filteredServers) {
        filteredServers.partition { it.config.access == ServerSubscriptionAccess.FREE }
    }

    // Remembered without keys, so it keeps the scope, sheetState and onDismissRequest captured on
    // the first composition.
    val dismissSheet = remember {
        {
            // onDismissRequest waits for hide() to finish, so the close animation plays first.
            // invokeOnCompletion also fires if the coroutine is cancelled, so the caller still
            // hears about the close when the animation is cut short.
            scope.launch { sheetState.hide() }.invokeOnCompletion { onDismissRequest() }
            // The explicit Unit gives the lambda type () -> Unit, which matches the
            // onDismissRequest parameters it is passed to.
            Unit
        }
    }

    // The placement string sent to the metric depends on isTrialExpired. The block that sets
    // showOffer is handed to gate.request. The keys rebuild this lambda when the expiry state or
    // the gate changes.
    val onOfferwallClick = remember(mainMetricsUseCase, isTrialExpired, gate) {
        {
            mainMetricsUseCase.offerwalButtonTap(
                if (isTrialExpired) {
                    "free_trial_end_server_picker_sheet"
                } else {
                    "server_picker_sheet"
                }
            )
            gate.request { showOffer = true }
        }
    }

    // Logs the tap first and then asks the caller to reload ping values.
    val onPingClick = remember(mainMetricsUseCase) {
        {
            mainMetricsUseCase.logLocationPickerSheetPingButtonTap()
            onReloadPingClick()
        }
    }

    // Has no keys, so it keeps the onServerSelected captured on first composition. It selects and
    // then closes, so the selection is reported before the dismiss callback.
    val onServerClick = remember {
        { server: Server ->
            onServerSelected(server)
            dismissSheet()
        }
    }

    // If the user is pro-active, a locked server is selected like any other. Otherwise, with
    // payment enabled, it opens the offer flow and logs the server name, or "N/A" for a null name.
    // With neither, the tap does nothing.
    val onInaccessibleServerClick = remember(
        isProAndActive,
        mainMetricsUseCase,
    ) {
        { server: Server ->
            if (isProAndActive) {
                onServerSelected(server)
                dismissSheet()
            } else if (isPaymentEnabled) {
                onOfferwallClick()
                mainMetricsUseCase.chooseInaccessableLocationButtonTap(server.name ?: "N/A")
            }
        }
    }

    LagomModalBottomSheet(
        sheetState = sheetState,
        onDismissRequest = dismissSheet,
    ) {
        // Adds 16dp to the navigation-bar inset so the last row clears the system bar. A 48dp bar
        // gives 64dp of bottom padding.
        val bottomSafePadding = 16.dp +
            WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        // The max height of 600dp caps the sheet, and longer lists scroll inside it.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 600.dp),
            contentPadding = PaddingValues(bottom = bottomSafePadding),
        ) {
            // Shown only to users who are not pro-active while payment is enabled. Users whose
            // trial has expired get the trial-specific item instead of SubAdButton.
            if (!isProAndActive && isPaymentEnabled) {
                item {
                    if (isTrialExpired) {
                        TrialExpiredServerListItem(
                            modifier = Modifier.padding(bottom = 20.dp),
                            onClick = onOfferwallClick,
                        )
                    } else {
                        SubAdButton(
                            modifier = Modifier.padding(bottom = 20.dp),
                            title = stringResource(R.string.banner_pro_title),
                            description = stringResource(R.string.banner_pro_subtitle),
                            onClick = onOfferwallClick,
                        )
                    }
                }
            }
            // isPro receives isProAndActive, so a pro tariff whose trial has expired counts as
            // non-pro here too.
            if (whitelistFeatureAvailable) {
                item {
                    WhitelistAutoAccessItem(
                        modifier = Modifier.padding(bottom = 12.dp),
                        checked = mainState.whitelistAutoEnabled,
                        isPro = isProAndActive,
                        onCheckedChange = onWhitelistToggle,
                        onInfoClick = onWhitelistInfoClick,
                    )
                }
            }
            // The auto-connect switch is always added, even when the server list is empty.
            item {
                MainAutoConnectSwitchButton(Modifier.padding(bottom = 12.dp), mainState.isAutoConnect, onAutoConnectClick)
            }
            // Checks the list after the region filter, so a list outside the RU region that held
            // only YouTube servers shows the empty label here.
            if (filteredServers.isEmpty()) {
                item { emptyServerListLabel() }
            } else {
                // Promo banners are suppressed once the trial has expired, so the trial-expired
                // item is not crowded.
                if (!isTrialExpired && displayBanners.isNotEmpty()) {
                    item {
                        PromoBannerSection(
                            banners = displayBanners,
                            screen = "server",
                            sub = sub,
                            autoScrollIntervalMs = mainState.serverListPromo.autoScrollIntervalMs,
                            modifier = Modifier.padding(bottom = 12.dp),
                            metricsUseCase = mainMetricsUseCase,
                        )
                    }
                }
                // In trial-expired mode the whole filtered list appears as a single group under
                // the pro caption, and the free/pro split is ignored.
                if (isTrialExpired) {
                    item {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = AppSpacing.spacing03),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = stringResource(R.string.pro_servers_caption),
                                color = appColors.textSecondary,
                                style = text12Medium,
                                textAlign = TextAlign.Start,
                            )
                            // The Get Pro link appears only when payment is enabled, matching the
                            // guard in onInaccessibleServerClick.
                            if (isPaymentEnabled) {
                                Text(
                                    text = stringResource(R.string.button_get_pro),
                                    color = appColors.bgAccent,
                                    style = text12Medium,
                                    textAlign = TextAlign.End,
                                    modifier = Modifier.clickable(
                                        onClick = onOfferwallClick,
                                    ),
                                )
                            }
                        }
                    }
                    // Keys come from server ids, and LazyColumn throws if two items share a key,
                    // so ids must be unique within the list. The helper's result is invoked with
                    // the item scope and the index.
                    items(
                        count = filteredServers.size,
                        key = { index -> filteredServers[index].id },
                    ) { index ->
                        ServerItemPaymentGated(filteredServers, isPaymentEnabled, onOfferwallClick)(this, index)
                    }
                } else {
                    // The free group header carries the ping-reload control, and this group is
                    // shown only when at least one FREE server exists.
                    if (freeServers.isNotEmpty()) {
                        item {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    text = stringResource(R.string.available_servers_caption),
                                    color = appColors.textSecondary,
                                    style = text12Medium,
                                )
                                // The weighted spacer pushes the ping control to the end of the
                                // row.
                                Spacer(modifier = Modifier.weight(1f))
                                // clip comes before clickable so the ripple follows the rounded
                                // corners, and the padding after clickable enlarges the touch area
                                // inside that clip.
                                Row(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(8.dp))
                                        .clickable(onClick = onPingClick)
                                        .padding(horizontal = 8.dp, vertical = 4.dp),
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        text = stringResource(R.string.update_ping_caption),
                                        color = appColors.textSecondary,
                                        style = text12Medium,
                                    )
                                    // contentDescription is null because the text next to the icon
                                    // already names the action.
                                    Icon(
                                        painter = painterResource(R.drawable.ic_reload_16_dp),
                                        contentDescription = null,
                                    )
                                }
                            }
                        }
                        // Free rows always get onServerClick, so a tap selects and dismisses with
                        // no access check. They pass true where the pro rows pass isProAndActive.
                        items(
                            count = freeServers.size,
                            key = { index -> freeServers[index].id },
                        ) { index ->
                            ServerItemWithAccess(
                                freeServers, false, true, isPaymentEnabled, mainState, onOfferwallClick, onServerClick,
                            )(this, index)
                        }
                    }
                    // For a pro-active user the caption reads the same as for the free group, and
                    // the Get Pro link is hidden.
                    if (proServers.isNotEmpty()) {
                        item {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = AppSpacing.spacing03),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    text = stringResource(
                                        if (isProAndActive) R.string.available_servers_caption
                                        else R.string.pro_servers_caption
                                    ),
                                    color = appColors.textSecondary,
                                    style = text12Medium,
                                    textAlign = TextAlign.Start,
                                )
                                if (!isProAndActive && isPaymentEnabled) {
                                    Text(
                                        text = stringResource(R.string.button_get_pro),
                                        color = appColors.bgAccent,
                                        style = text12Medium,
                                        textAlign = TextAlign.End,
                                        modifier = Modifier.clickable(
                                            onClick = onOfferwallClick,
                                        ),
                                    )
                                }
                            }
                        }
                        // Pro rows get onInaccessibleServerClick, which checks isProAndActive
                        // again at tap time.
                        items(
                            count = proServers.size,
                            key = { index -> proServers[index].id },
                        ) { index ->
                            ServerItemWithAccess(
                                proServers, false, isProAndActive, isPaymentEnabled, mainState, onOfferwallClick,
                                onInaccessibleServerClick,
                            )(this, index)
                        }
                    }
                }
            }

        }
    }

    // The billing sheet exists only while showOffer is true. Since its sheet state refuses Hidden,
    // leaving composition is how it closes.
    if (showOffer) {
        // Resets the flag that is also saved across configuration changes, which removes the
        // billing sheet.
        val offerDismiss = remember {
            { showOffer = false }
        }
        BillingBottomSheet(
            sheetState = billingSheetState,
            onDismissRequest = offerDismiss,
            onPrivacyPolicyClicked = onPrivacyPolicyClicked,
            trialExpiredMode = isTrialExpired,
            navHostController = navHostController,
            isOneDayTrialTariff = isTrialTariff,
            placementId = if (isTrialExpired) {
                "freeTrafIsOver_sheet_offerwall_button_tap"
            } else {
                "server_picker_sheet_offerwall_button_tap"
            },
        )
    }
}

/**
 * A centred, full-width secondary caption used in place of every server group when the filtered
 * list is empty.
 */
@Composable
private fun emptyServerListLabel() {
    Text(
        text = stringResource(R.string.servers_list_empty),
        modifier = Modifier.fillMaxWidth().padding(vertical = AppSpacing.spacing06),
        color = appColors.textSecondary,
        style = text12Medium,
        textAlign = TextAlign.Center,
    )
}
