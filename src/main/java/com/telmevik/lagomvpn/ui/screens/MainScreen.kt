/*
 * Composes the main screen and everything shown over it. It collects the view model's state and
 * current dialog, and injects the environment, paywall, free-tariff and billing dependencies.
 * Keyed effects handle events, review requests, VPN permission, the onboarding paywall, the entry
 * checks and the monthly sheet. It then renders the content, the server list, the dialog renderer
 * and several flag-driven overlays. Almost every callback goes back to the view model, which sets
 * the flags read here.
 */
package com.telmevik.lagomvpn.ui.screens

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.fenvimex.lagomvpn.billing.domain.usecases.SwitchToFreeTariffUseCase
import com.fenvimex.lagomvpn.domain.BillingViewModel
import com.telmevik.lagomvpn.billing.ExpiredGracePeriodSuccessSheet
import com.telmevik.lagomvpn.billing.ExpiredGracePeriodWarningScreen
import com.telmevik.lagomvpn.billing.GracePeriodSuccessSheet
import com.telmevik.lagomvpn.billing.GracePeriodWarningScreen
import com.telmevik.lagomvpn.billing.PaymentRenewalReminderPopup
import com.telmevik.lagomvpn.billing.PaymentRenewalSuccessSheet
import com.telmevik.lagomvpn.billing.PaymentRenewalWarningScreen
import com.telmevik.lagomvpn.extensions.toDdMmYyyy
import com.telmevik.lagomvpn.main.MainViewModel
import com.telmevik.lagomvpn.main.domain.model.AppVersionVariant
import com.telmevik.lagomvpn.main.domain.usecases.PaywallAutoShowUseCase
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.navigation.navigateToProfile
import com.telmevik.lagomvpn.reports.feedback.FeedbackScreen
import com.telmevik.lagomvpn.review_sheets.AppRatingBottomSheetVariant
import com.telmevik.lagomvpn.ui.component.MainUpdateNeededDialog
import com.telmevik.lagomvpn.ui.content.MainCommunityBottomSheet
import com.telmevik.lagomvpn.ui.content.MainCommunityItem
import com.telmevik.lagomvpn.ui.content.MainScreenContent
import com.telmevik.lagomvpn.ui.content.MainScreenErrorDisplayer
import com.telmevik.lagomvpn.ui.content.ServerListBottomSheet
import com.telmevik.lagomvpn.ui.content.WhitelistExplainerScreen
import com.telmevik.lagomvpn.ui.dialogs.DialogCallbacks
import com.telmevik.lagomvpn.ui.dialogs.DialogRenderer
import com.telmevik.lagomvpn.ui.dialogs.rateUsVariant
import com.telmevik.lagomvpn.util.network.openUrl
import com.telmevik.lagomvpn.util.ui.ErrorInfo
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.resources.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

/** The one-day-trial tariff; its expiry locks the orb and the server list. */
private const val ONE_DAY_TRIAL_TARIFF_ID = "e8f9a1b2-c3d4-4e5f-a6b7-8c9d0e1f2a3b"

/** Ratings below this go to feedback; from it up to the store review. */
private const val POSITIVE_RATING = 4

/**
 * The main screen: the VPN orb and status, the current server and its list, traffic and the
 * renewal/grace alerts, and every sheet and dialog the view model asks for.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    viewModel: MainViewModel,
    navController: NavHostController,
    isFirstRun: Boolean?,
    onPrivacyPolicy: () -> Unit,
    onTermsOfUse: () -> Unit,
    onSupportAndQuestions: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both flows are collected as Compose state, so any state or dialog change recomposes the
    // whole screen.
    val state by viewModel.viewState.collectAsState()
    val currentDialog by viewModel.currentDialogState.collectAsState()
    val environment = koinInject<Environment>()
    val paywallAutoShowUseCase = koinInject<PaywallAutoShowUseCase>()
    val switchToFreeTariffUseCase = koinInject<SwitchToFreeTariffUseCase>()
    val billingViewModel = koinViewModel<BillingViewModel>()
    val snackbarHostState = remember { SnackbarHostState() }
    // errorInfo is handed to handleMainEvent along with the event stream, and
    // MainScreenErrorDisplayer shows it.
    val errorInfo = remember { mutableStateOf<ErrorInfo?>(null) }
    val hasReconnected = remember { mutableStateOf(false) }
    // Drives the loading state of the expired grace-period screen and is passed to
    // switchFromGracePeriodToFree.
    val isSwitchingToFree = remember { mutableStateOf(false) }
    // These two flags live only in this composition, unlike the view model's flags, so they reset
    // when the screen leaves composition.
    var showCommunity by remember { mutableStateOf(false) }
    var showWhitelistExplainer by remember { mutableStateOf(false) }
    // skipPartiallyExpanded makes these sheets open fully, with no half-open state.
    val billingSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val monthTrafficSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val proSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val ratingSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    val subscriptionInfo = state.subscriptionInfo
    // A null subscriptionInfo or tariff makes the comparison false, so nothing is locked as a
    // trial without data.
    val isOneDayTrialTariff = subscriptionInfo?.tariff?.id == ONE_DAY_TRIAL_TARIFF_ID
    // An expired trial needs both the tariff match and isExpired exactly true; a null isExpired
    // counts as not expired.
    val isTrialExpired = isOneDayTrialTariff && subscriptionInfo?.subscription?.isExpired == true
    val savedStateHandle = navController.currentBackStackEntry?.savedStateHandle
    // The keep-PRO flag lives in the current back stack entry's saved state, so it can be set
    // through that entry's handle, as the dismiss callback does with false. remember is keyed on
    // the handle, so a new entry gets its own flow. With no entry, a constant false flow is used.
    val showKeepPro by remember(savedStateHandle) {
        savedStateHandle?.getStateFlow("showKeepProBottomSheet", false) ?: MutableStateFlow(false)
    }.collectAsState()

    // Keyed on the view model, these collectors start once and restart only if a different model
    // is passed. Each runs in its own coroutine, so one never-ending collect does not block the
    // other.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { handleMainEvent(it, snackbarHostState, hasReconnected, errorInfo) }
    }
    LaunchedEffect(viewModel) {
        collectReviewRequests(viewModel, ratingSheetState, context, viewModel.mainMetricsUseCase)
    }
    // The returned dispose handler runs when the screen leaves composition or the view model
    // changes.
    DisposableEffect(viewModel) { CancelUploadOnDispose(viewModel) }

    // The system's VPN consent dialog, asked for by the view model before the first connect.
    val vpnPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> viewModel.onVpnPermissionResult(result.resultCode == Activity.RESULT_OK) }
    val vpnPermissionRequest by viewModel.vpnPermissionRequest.collectAsState()
    // A non-null request launches the consent intent. The effect is keyed on the request, so the
    // same request does not launch twice.
    LaunchedEffect(vpnPermissionRequest) { vpnPermissionRequest?.let(vpnPermissionLauncher::launch) }

    val paywallAfterOnboarding by viewModel.shouldShowPaywallAfterOnboarding.collectAsState()
    LaunchedEffect(paywallAfterOnboarding) {
        // Runs on each change of the flag and acts only on true. It opens the paywall with the
        // onboarding appear type, then reports the flag handled so the view model can clear it.
        if (!paywallAfterOnboarding) return@LaunchedEffect
        viewModel.showBillingSheet(appearType = "onboarding")
        viewModel.onPaywallAfterOnboardingHandled()
    }
    // Keyed on Unit, so it runs once each time the screen enters composition. The order is configs
    // first, then the rating check, then the auto-shown paywall, which is marked as shown before
    // it opens.
    LaunchedEffect(Unit) {
        // A device without a session (a skipped login) is provisioned and gets its configs here.
        if (!viewModel.isAuthenticated) viewModel.refreshConfigs()
        viewModel.checkAndShowRatingBottomSheet()
        if (paywallAutoShowUseCase.shouldAutoShow()) {
            paywallAutoShowUseCase.markAutoShown()
            viewModel.showBillingSheet(appearType = paywallAutoShowUseCase.appearType())
        }
    }
    // Re-checked whenever auth or PRO status changes. The cohort flags are read inside the effect,
    // not during composition, so a cohort change alone does not re-run it.
    LaunchedEffect(state.isAuth, state.isPro) {
        viewModel.checkAndShowMonthBottomSheet(
            state.isAuth,
            state.isPro,
            ExperimentManager.is40GBCohort(),
            ExperimentManager.is5GBCohort(),
            ExperimentManager.is3DayTrial(),
            ExperimentManager.isDayTrialOneDayCohort(),
        )
    }

    // The same isTrialExpired drives both the locked and the expired mode of the content.
    // Switching to free runs in the screen's coroutine scope, so it is cancelled if the screen
    // leaves composition.
    MainScreenContent(
        mainMetricsUseCase = viewModel.mainMetricsUseCase,
        sub = viewModel.sub,
        state = state,
        snackbarHostState = snackbarHostState,
        subscriptionInfo = subscriptionInfo,
        isPro = state.isPro,
        toProfile = { navController.navigateToProfile() },
        onFeedbackClick = viewModel::showFeedback,
        onCurrentServerClick = viewModel::showServersDialog,
        onReloadServerClick = { viewModel.reloadConfigsFromMainError() },
        onVpnButtonClick = { viewModel.requestVpnPermission(context) },
        onTelegramClick = { openUrl(context, environment.baseTgChannelUrl) },
        onCommunityClick = { showCommunity = true },
        onSupportClick = onSupportAndQuestions,
        onTrafficBadgeClick = { viewModel.showMonthBottomSheet() },
        onPaymentRenewalClick = viewModel::onPaymentRenewalDetailsClicked,
        onGracePeriodClick = { viewModel.showBillingSheet() },
        onBillingClick = { viewModel.showBillingSheet() },
        isTrialExpiredLocked = isTrialExpired,
        isTrialExpiredMode = isTrialExpired,
        onTrialExpiredBillingClick = { viewModel.showBillingSheet(trialExpiredMode = true) },
        onSwitchToFreeClick = { scope.launch { switchToFreeTariff(switchToFreeTariffUseCase, viewModel) } },
        whitelistFeatureAvailable = ExperimentManager.isWhitelistAutoAccessEnabled(),
        onWhitelistDetailsClick = { showWhitelistExplainer = true },
    )

    // The server sheet is composed only while showServers is true, and dismissing it tells the
    // view model, which holds that flag.
    if (state.showServers) {
        ServerListBottomSheet(
            servers = state.servers,
            mainState = state,
            sub = viewModel.sub,
            onDismissRequest = viewModel::hideServersDialog,
            onServerSelected = { viewModel.selectServer(it) },
            onAutoConnectClick = { viewModel.toggleAutoConnect(context, it) },
            onPrivacyPolicyClicked = onPrivacyPolicy,
            subscriptionInfo = subscriptionInfo,
            mainMetricsUseCase = viewModel.mainMetricsUseCase,
            navHostController = navController,
            onReloadPingClick = { viewModel.measurePing(state.servers) },
            whitelistFeatureAvailable = ExperimentManager.isWhitelistAutoAccessEnabled(),
            onWhitelistToggle = { enabled ->
                if (enabled) viewModel.enableWhitelistAutoAccess() else viewModel.disableWhitelistAutoAccess()
            },
            onWhitelistInfoClick = { showWhitelistExplainer = true },
        )
    }

    // DialogRenderer shows whatever currentDialog names and gets one callback per action. The
    // billing back-to-free and out-of-data go-free actions share switchToFreeTariff with the
    // content's switch-to-free action. The keep-PRO renewal date is an empty string when there is
    // no expiry.
    DialogRenderer(
        currentDialog = currentDialog,
        callbacks = DialogCallbacks(
            onBillingDismiss = viewModel::hideBillingSheet,
            onBillingBackToFree = { scope.launch { switchToFreeTariff(switchToFreeTariffUseCase, viewModel) } },
            onBillingNavigateToPrivacyPolicy = onPrivacyPolicy,
            onBillingTermsOfUse = onTermsOfUse,
            onBillingRestorePurchase = onSupportAndQuestions,
            onMonthTrafficDismiss = viewModel::hideMonthBottomSheet,
            onMonthTrafficClick = {
                viewModel.hideMonthBottomSheet()
                viewModel.showBillingSheet()
            },
            onProAccessDismiss = viewModel::hideProBS,
            onProAccessGoPro = { viewModel.showBillingSheet() },
            onProAccessGoFree = viewModel::hideProBS,
            onOutOfDataDismiss = { viewModel.hideOutOfDataBS() },
            onOutOfDataGoPro = { viewModel.showBillingSheet(trialExpiredMode = true) },
            onOutOfDataGoFree = { scope.launch { switchToFreeTariff(switchToFreeTariffUseCase, viewModel) } },
            onDayTrialActivatedDismiss = viewModel::hideDayTrialActivatedSheet,
            onDayTrialActivatedGoPro = { viewModel.showBillingSheet() },
            onDayTrialActivatedGoFree = viewModel::hideDayTrialActivatedSheet,
            onTrialPeriodInfoDismiss = viewModel::hideTrialPeriodInfo,
            onTrialPeriodInfoGoPro = { viewModel.showBillingSheet() },
            onRatingRate = { rating ->
                viewModel.mainMetricsUseCase.logRateUsStarTap(rating)
                // The new designs ask for feedback inside the sheet instead of a separate dialog.
                if (rateUsVariant() != AppRatingBottomSheetVariant.CURRENT && rating < POSITIVE_RATING) {
                    viewModel.onInlineRatingShowFeedback()
                } else {
                    // Example: 3 stars under CURRENT, or 4 and 5 stars under any variant, reach
                    // onRatingSubmitted. 3 stars under a new design go to inline feedback instead.
                    viewModel.onRatingSubmitted(rating)
                }
            },
            onRatingDismiss = { viewModel.onRatingBottomSheetDismissed() },
            onInlineFeedbackTextChange = viewModel::onInlineFeedbackTextChange,
            onInlineFeedbackSend = { viewModel.onInlineFeedbackSend() },
            onFeedbackThanksClick = { viewModel.onInlineFeedbackThanksClick() },
        ),
        billingSheetState = billingSheetState,
        monthTrafficSheetState = monthTrafficSheetState,
        proSheetState = proSheetState,
        showKeepProBottomSheet = showKeepPro,
        keepProBottomSheetIsRetentionTariff = false,
        keepProBottomSheetRenewalDate = subscriptionInfo?.subscription?.expiresOn?.toDdMmYyyy().orEmpty(),
        onKeepProBottomSheetDismiss = { savedStateHandle?.set("showKeepProBottomSheet", false) },
        navHostController = navController,
        isOneDayTrialTariff = isOneDayTrialTariff,
        isTrialExpiredMode = isTrialExpired,
        isExpiredExperimentMode = false,
        isSubscriptionExpired = state.isExpired,
        is3DayTrial = state.is3DayTrial,
        isPaymentEnabled = ExperimentManager.isPaymentEnabled(),
        ratingState = state.ratingBottomSheetState,
        ratingSheetState = ratingSheetState,
    )

    // Composed while showFeedbackDialog is true, and dismissal is reported to the view model.
    if (state.showFeedbackDialog) {
        FeedbackScreen(onDismissRequest = viewModel::onFeedbackDismissed)
    }

    // The error shown is the local errorInfo, and the close action calls the view model's
    // hideError.
    MainScreenErrorDisplayer(errorInfo.value) { viewModel.hideError() }

    // The update dialog appears only for the NOT_ACTUAL version variant and installs through the
    // view model with this context.
    if (state.appVersionVariant == AppVersionVariant.NOT_ACTUAL) {
        MainUpdateNeededDialog(onUpdate = { viewModel.installLatestVersion(context) })
    }

    if (showCommunity) {
        // Each social link becomes an item with the same planet icon plus its type and url, and
        // opening one uses openUrl with this context.
        MainCommunityBottomSheet(
            items = state.socialLinks.map { link ->
                MainCommunityItem(R.drawable.ic_planet, link.type, link.url, link.url)
            },
            onOpenUrl = { openUrl(context, it) },
            onDismissRequest = { showCommunity = false },
        )
    }

    // The explainer opens from the content or the server list. Its checkbox shows only until the
    // don't-show-again choice is stored. Confirming enables auto-access whether or not the box was
    // ticked, and the PRO button opens the paywall with its own placement id.
    if (showWhitelistExplainer) {
        WhitelistExplainerScreen(
            isPro = state.isPro,
            showCheckbox = !state.whitelistExplainerDontShowAgain,
            onClose = { showWhitelistExplainer = false },
            onConnectPro = {
                showWhitelistExplainer = false
                viewModel.showBillingSheet(placementId = "whitelist_auto_access_offerwall_button_tap")
            },
            onConfirm = { dontShowAgain ->
                showWhitelistExplainer = false
                if (dontShowAgain) viewModel.markWhitelistExplainerDontShowAgain()
                viewModel.enableWhitelistAutoAccess()
            },
        )
    }

    // Renewal and grace-period alerts; paying opens the paywall after the payment type is noted.
    when {
        // The branches are exclusive and tried in order, so at most one alert shows: an expired
        // grace period first, then the grace period, then the renewal explainer, and last the
        // renewal reminder.
        state.showExpiredGracePeriodWarning -> ExpiredGracePeriodWarningScreen(
            onRestoreProClick = {
                viewModel.onExpiredGracePeriodPayStarted()
                viewModel.showBillingSheet()
            },
            onSwitchToFreeClick = {
                scope.launch {
                    // The call receives the loading flag and the snackbar host, and it runs in the
                    // screen's coroutine scope.
                    switchFromGracePeriodToFree(billingViewModel, isSwitchingToFree, viewModel, snackbarHostState)
                }
            },
            isLoading = isSwitchingToFree.value,
        )
        state.showGracePeriodWarning -> GracePeriodWarningScreen(
            onPayClick = {
                viewModel.onGracePeriodPayStarted()
                viewModel.showBillingSheet()
            },
            onRemindLaterClick = viewModel::onGracePeriodRemindLater,
        )
        state.showPaymentRenewalExplainer -> PaymentRenewalWarningScreen(
            onUpdatePaymentClick = {
                viewModel.onPaymentRenewalPaymentStarted()
                viewModel.showBillingSheet()
            },
            onRemindLaterClick = viewModel::onPaymentRenewalRemindLater,
        )
        state.showPaymentRenewalReminder -> PaymentRenewalReminderPopup(
            onUpdatePaymentClick = {
                viewModel.onPaymentRenewalPaymentStarted()
                viewModel.showBillingSheet()
            },
            onDetailsClick = viewModel::onPaymentRenewalDetailsClicked,
        )
    }
    when {
        // This chain is separate from the alerts, so a success sheet can show alongside an alert.
        // Among the success sheets, the expired grace one wins, then grace, then renewal.
        state.showExpiredGracePeriodSuccess ->
            ExpiredGracePeriodSuccessSheet(onDismissRequest = viewModel::onExpiredGracePeriodSuccessDismissed)
        state.showGracePeriodSuccess ->
            GracePeriodSuccessSheet(onDismissRequest = viewModel::onGracePeriodSuccessDismissed)
        state.showPaymentRenewalSuccess ->
            PaymentRenewalSuccessSheet(onDismissRequest = viewModel::onPaymentRenewalSuccessDismissed)
    }
}
