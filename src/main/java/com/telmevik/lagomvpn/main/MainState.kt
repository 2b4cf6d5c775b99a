/*
 * MainState holds an immutable snapshot of the main screen: connection, server list and selection,
 * subscription and traffic, promo banners, region, whitelist flags and the visibility of several
 * dialogs. Every mutator returns a new instance through copy and leaves the receiver unchanged, so
 * callers must keep the returned value. Derived properties are recomputed from stored fields on
 * each read. Two composable helpers cache gigabyte conversions of subscription byte counts per
 * subscriptionInfo.
 */
package com.telmevik.lagomvpn.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.fenvimex.lagomvpn.billing.BillingDialogState
import com.telmevik.lagomvpn.extensions.bytes_to_gb.toGb
import com.telmevik.lagomvpn.main.data.SocialLinkDomain
import com.telmevik.lagomvpn.main.domain.model.AppVersionVariant
import com.telmevik.lagomvpn.main.model.AuthSteps
import com.telmevik.lagomvpn.promo.data.Banner
import com.telmevik.lagomvpn.promo.ui.BannerState
import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerPlacementConfig
import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo
import com.telmevik.lagomvpn.subscription.domain.TrafficUsageInfo
import com.telmevik.lagomvpn.vpn_gate.model.Server

/**
 * Only connectionState and ratingBottomSheetState lack defaults, so every construction must supply
 * them; isAuth defaults to null, which stays distinct from both false and true.
 */
data class MainState(
    val connectionState: ConnectionState,
    val appVersionVariant: AppVersionVariant = AppVersionVariant.ACTUAL,
    val servers: List<Server> = emptyList(),
    val selectedServer: Server? = null,
    val isPro: Boolean = false,
    val subscriptionInfo: SubscriptionInfo? = null,
    val trafficUsageInfo: TrafficUsageInfo = TrafficUsageInfo(0.0, 0.0),
    val ratingBottomSheetState: RatingBottomSheetState,
    val bannerState: BannerState = BannerState.Loading,
    val banner: Banner? = null,
    val mainPromo: PromoBannerPlacementConfig = PromoBannerPlacementConfig(),
    val serverListPromo: PromoBannerPlacementConfig = PromoBannerPlacementConfig(),
    val is3DayTrial: Boolean = false,
    val isExpired: Boolean = false,
    val isRuRegion: Boolean = false,
    val regionCode: String? = null,
    val socialLinks: List<SocialLinkDomain> = emptyList(),
    val isAutoConnect: Boolean = false,
    val whitelistAutoEnabled: Boolean = false,
    val whitelistConfiguring: Boolean = false,
    val whitelistExplainerDontShowAgain: Boolean = false,
    val bypassActive: Boolean = false,
    val isLoading: Boolean = false,
    val isRefreshConfigsPending: Boolean = false,
    val showError: Boolean = false,
    val isDataStale: Boolean = false,
    val isConfigLoadError: Boolean = false,
    val isAuth: Boolean? = null,
    val showPaymentRenewalExplainer: Boolean = false,
    val showPaymentRenewalReminder: Boolean = false,
    val showPaymentRenewalSuccess: Boolean = false,
    val showGracePeriodWarning: Boolean = false,
    val showGracePeriodSuccess: Boolean = false,
    val showExpiredGracePeriodWarning: Boolean = false,
    val showExpiredGracePeriodSuccess: Boolean = false,
    val showFeedbackDialog: Boolean = false,
    val showServers: Boolean = false,
    val billingDialogState: BillingDialogState? = null,
    val installLink: String? = null,
    val authStep: AuthSteps? = null
) {
    // True when remote config lists at least one main banner or the separately loaded banner
    // reached Success; an empty config with Loading or any other banner state gives false.
    val hasMainPromoBanners: Boolean get() = mainPromo.banners.isNotEmpty() || bannerState is BannerState.Success
    val showRatingDialog get() = ratingBottomSheetState.isVisible

    // remember is keyed on subscriptionInfo, so the conversion reruns only when a subscriptionInfo
    // that is not equal to the last one arrives; it must be called from composition.
    @Composable
    fun rememberUsedTraffic() = remember(
        subscriptionInfo
    ) {
        // A null anywhere in the chain (no info, no subscription, no usage) yields 0.0 instead of
        // failing.
        subscriptionInfo?.subscription?.dataUsage?.toGb() ?: 0.0
    }

    @Composable
    fun rememberAllTraffic() = remember(
        subscriptionInfo
    ) {
        subscriptionInfo?.subscription?.monthlyDataLimit?.toGb() ?: 0.0
    }

    // Replaces list and selection as given, without merging pings or checking that selected is in
    // the list.
    fun submitServers(list: List<Server>, selected: Server) = copy(
        servers = list,
        selectedServer = selected
    )

    fun changeSelectedServer(newValue: Server) = copy(selectedServer = newValue)

    // Keeps pings already measured for the old list, then finds the previous selection again with
    // isSameAs so it points at the merged object. If it is gone, the first entry is chosen, or
    // null for an empty list. Example: old selection X, new list [A, B] without X, so the result
    // selects A.
    fun updateServers(newServersList: List<Server>): MainState {
        val mergedServers = newServersList.withPingsFrom(servers)
        val newSelectedServer = mergedServers.find { it.isSameAs(selectedServer) }
        return copy(
            servers = mergedServers,
            selectedServer = newSelectedServer ?: mergedServers.firstOrNull()
        )
    }

    fun updateInstallLink(newLink: String?) = copy(installLink = newLink)
    
    // Turning auto-connect on also hides the server list; turning it off leaves showServers as it
    // was.
    fun toggleAutoConnect(isChecked: Boolean) = copy(
        isAutoConnect = isChecked,
        showServers = if (isChecked) false else showServers // Hide server list when AutoConnect is turned on
    )

    // Внимание: это НЕ включает auto-connect.
    fun setWhitelistState(enabled: Boolean, configuring: Boolean) = copy(
        whitelistAutoEnabled = enabled,
        whitelistConfiguring = configuring,
    )

    // The default is false, so calling showServers() with no argument hides the list.
    fun showServers(visible: Boolean = false): MainState {
        return copy(
            showServers = visible
        )
    }

    // Only SelectTariff counts as visible; ShowQr, None and the initial null all give false.
    val isBillingDialogVisible: Boolean get() = billingDialogState == BillingDialogState.SelectTariff

    fun showBillingDialog(): MainState {
        return copy(
            billingDialogState = BillingDialogState.SelectTariff
        )
    }

    // Resets to None rather than null, so a hidden dialog differs from the initial state.
    fun hideBillingDialog(): MainState {
        return copy(
            billingDialogState = BillingDialogState.None
        )
    }

    // This overload is a query returning Boolean, not a new state, despite sharing its name with
    // the mutator below.
    fun showQrBillingDialog() = billingDialogState is BillingDialogState.ShowQr

    fun showQrBillingDialog(tariffId: String, qrLink: String): MainState {
        return copy(
            billingDialogState = BillingDialogState.ShowQr(tariffId, qrLink)
        )
    }

    fun hideQrBillingDialog(): MainState {
        return copy(
            billingDialogState = BillingDialogState.None
        )
    }

    fun showAuthStep(step: AuthSteps): MainState = copy(authStep = step)
    fun hideAuthStep(): MainState = copy(authStep = null)

    fun toggleFeedbackDialog(isVisible: Boolean): MainState {
        return copy(
            showFeedbackDialog = isVisible
        )
    }

    fun showRatingBottomSheet(): MainState {
        return copy(ratingBottomSheetState = ratingBottomSheetState.copy(isVisible = true))
    }

    // Unlike show, this replaces the whole sheet state with a fresh one, discarding feedback text,
    // loading and thanks flags.
    fun hideRatingBottomSheet(): MainState {
        return copy(ratingBottomSheetState = RatingBottomSheetState(isVisible = false))
    }

    // Clears the thanks flag so the form and the thanks message are never set visible together.
    fun showInlineFeedback(): MainState {
        return copy(ratingBottomSheetState = ratingBottomSheetState.copy(feedbackVisible = true, feedbackThanksVisible = false))
    }

    fun updateInlineFeedbackText(text: String): MainState {
        return copy(ratingBottomSheetState = ratingBottomSheetState.copy(feedbackText = text))
    }

    fun setInlineFeedbackLoading(loading: Boolean): MainState {
        return copy(ratingBottomSheetState = ratingBottomSheetState.copy(feedbackLoading = loading))
    }

    fun showInlineFeedbackThanks(): MainState {
        // Hides the form, empties the text and stops loading in one copy, so no stale input
        // reappears if the form is reopened.
        return copy(ratingBottomSheetState = ratingBottomSheetState.copy(feedbackVisible = false, feedbackText = "", feedbackLoading = false, feedbackThanksVisible = true))
    }

    companion object {
        val preview: MainState
            get() = MainState(
                connectionState = ConnectionState.Disconnected,
                selectedServer = Server.preview,
                appVersionVariant = AppVersionVariant.ACTUAL,
                ratingBottomSheetState = RatingBottomSheetState(),
            )
    }
}
