/*
 * Shows the profile screen and wires its buttons to view-model calls, analytics, navigation,
 * sharing, the clipboard and a billing sheet. State flows in from three view models, and one-shot
 * actions and events are collected in LaunchedEffect blocks. The payment-renewal and grace-period
 * explainers are shown only while the experiment flag read on each composition is on. One
 * SnackbarHostState is shared by error, event, Telegram and referral messages, so these messages
 * queue on a single host.
 */
package com.telmevik.lagomvpn.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.fenvimex.lagomvpn.domain.BillingViewModel
import com.telmevik.lagomvpn.billing.BillingBottomSheet
import com.telmevik.lagomvpn.billing.GracePeriodWarningScreen
import com.telmevik.lagomvpn.billing.PaymentRenewalWarningScreen
import com.telmevik.lagomvpn.billing.rememberPaywallGate
import com.telmevik.lagomvpn.billing.shouldShowGracePeriodEntry
import com.telmevik.lagomvpn.billing.shouldShowPaymentRenewalEntry
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.navigation.navigateToLogin
import com.telmevik.lagomvpn.navigation.navigateToPayment
import com.telmevik.lagomvpn.navigation.navigateToSupportAndQuestions
import com.telmevik.lagomvpn.profile.useCases.ProfileMetricsUseCase
import com.telmevik.lagomvpn.util.network.openUrl
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.resources.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

private const val FAQ_DOWNLOAD_LINK = "https://links.example/faq-download"

@Composable
internal fun ProfileScreen(
    navHostController: NavHostController,
    profileViewModel: ProfileViewModel = koinViewModel(),
    profileSocialViewModel: ProfileSocialViewModel = koinViewModel(),
    billingViewModel: BillingViewModel = koinViewModel(),
    profileAnalytics: ProfileMetricsUseCase = koinInject(),
    environment: Environment = koinInject(),
    onPrivacyPolicyClicked: () -> Unit,
    onBackClick: () -> Unit,
    onNavigateToLogin: (Boolean) -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToEmailLink: (Boolean) -> Unit,
    onPaymentRenewalPaymentStarted: () -> Unit,
    onGracePeriodPaymentStarted: () -> Unit,
) {
    // Remembered across recompositions so every snackbar source below posts to the same host and
    // queue.
    val snackbarHostState = remember { SnackbarHostState() }
    // The State holder itself is kept so showReferralLinkSnackbar can read the latest value when
    // it runs, while the delegate on the next line reads the current snapshot.
    val profileState = profileViewModel.viewState.collectAsStateWithLifecycle()
    val state by profileState
    val socialState by profileSocialViewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Enabled only while loading, and the empty body swallows back presses until loading ends.
    BackHandler(state.isLoading) { }

    // rememberSaveable keeps the sheet's visibility across configuration changes and process
    // recreation.
    var showOfferwall by rememberSaveable { mutableStateOf(value = false) }
    val paywallGate = rememberPaywallGate()

    // Destructured into value and setter so the payment callbacks below can close the explainer
    // before navigating away.
    val (showPaymentRenewalExplainer, setShowPaymentRenewalExplainer) =
        rememberSaveable { mutableStateOf(false) }
    val (showGracePeriodExplainer, setShowGracePeriodExplainer) =
        rememberSaveable { mutableStateOf(false) }
    // Read on every composition, so a change in the flag is picked up on the next recomposition
    // and drives the effect below.
    val paymentRenewalScenarioEnabled = ExperimentManager.isAntiCrisisPaymentScenarioEnabled()

    // Hide both explainers once the experiment is switched off
    LaunchedEffect(paymentRenewalScenarioEnabled) {
        if (!paymentRenewalScenarioEnabled) {
            setShowPaymentRenewalExplainer(false)
            setShowGracePeriodExplainer(false)
        }
    }

    // Starts payment for the current tariff, falling back to an empty id when there is no
    // subscription info. On the payment route it hides the renewal explainer, reports the start
    // and then navigates with the provider type from the billing view model.
    val onTariffPayment: () -> Unit = {
        val tariffId = state.subscriptionInfo?.tariff?.id.orEmpty()
        billingViewModel.startTariffPayment(
            tariffId = tariffId,
            onNavigateToPayment = { providerType ->
                setShowPaymentRenewalExplainer(false)
                onPaymentRenewalPaymentStarted()
                navHostController.navigateToPayment(
                    tariffId = tariffId,
                    providerId = providerType,
                )
            },
            onNavigateToLogin = {
                navHostController.navigateToLogin(postPaywall = true)
            },
        )
    }

    // Same flow as onTariffPayment, except that it clears the grace-period explainer and reports
    // through onGracePeriodPaymentStarted.
    val onGraceTariffPayment: () -> Unit = {
        val tariffId = state.subscriptionInfo?.tariff?.id.orEmpty()
        billingViewModel.startTariffPayment(
            tariffId = tariffId,
            onNavigateToPayment = { providerType ->
                setShowGracePeriodExplainer(false)
                onGracePeriodPaymentStarted()
                navHostController.navigateToPayment(
                    tariffId = tariffId,
                    providerId = providerType,
                )
            },
            onNavigateToLogin = {
                navHostController.navigateToLogin(postPaywall = true)
            }
        )
    }

    // skipPartiallyExpanded leaves only the expanded position, and confirmValueChange rejects
    // every move to Hidden. The sheet leaves the screen when showOfferwall becomes false and the
    // composable is dropped.
    val paywallSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { it != SheetValue.Hidden },
    )
    val scope = rememberCoroutineScope()

    // The Unit key runs this once each time the screen enters composition, so it logs whatever
    // authorization state is current at that moment.
    LaunchedEffect(Unit) {
        profileViewModel.logScreenAppear(
            state.isAuthorized,
            profileViewModel.getSub(),
        )
    }

    LaunchedEffect(Unit) {
        // collectLatest cancels the handling of an earlier action if a newer one arrives before it
        // completes.
        profileViewModel.getActions().collectLatest { action ->
            handleProfileAction(
                action = action,
                onNavigateToLogin = onNavigateToLogin,
                onNavigateToSettings = onNavigateToSettings,
            )
        }
    }

    LaunchedEffect(Unit) {
        // Events are shown through the shared snackbar host, and the context is passed for
        // anything that needs resources.
        profileViewModel.events.collectLatest { event ->
            showProfileEvent(
                event = event,
                context = context,
                snackbarHostState = snackbarHostState,
            )
        }
    }

    // Keyed on the link, so the block reruns whenever the link changes and returns at once when it
    // is null.
    LaunchedEffect(state.telegramBindingLink) {
        val link = state.telegramBindingLink ?: return@LaunchedEffect
        try {
            openUrl(context, link)
        } catch (_: Exception) {
            snackbarHostState.showSnackbar("Не удалось открыть Telegram")
        } finally {
            // Runs after a successful open, after the failure snackbar is dismissed, and also if
            // the effect is cancelled by a key change.
            profileViewModel.clearTelegramBindingLink()
        }
    }

    // Reruns when either flag changes and finishes binding only once both are true, for example
    // pending=true with linked turning from false to true.
    LaunchedEffect(state.pendingTelegramBinding, state.isTelegramLinked) {
        if (state.pendingTelegramBinding && state.isTelegramLinked) {
            profileViewModel.finishTelegramBinding()
        }
    }

    // Keyed on the error value, so showing the same message twice in a row does not re-show it
    // because the key has not changed.
    LaunchedEffect(state.error) {
        state.error?.let { snackbarHostState.showSnackbar(it) }
    }

    // The placement id passed here names the entry point for the billing sheet.
    if (showOfferwall) {
        BillingBottomSheet(
            sheetState = paywallSheetState,
            onDismissRequest = { showOfferwall = false },
            onPrivacyPolicyClicked = onPrivacyPolicyClicked,
            navHostController = navHostController,
            placementId = "Profile_screen_offerwall_button_tap",
        )
    }

    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        // Most click handlers read `state` when they are invoked, so they act on the latest view
        // state rather than the state at composition time.
        ProfileScreenContent(
            displayName = state.displayName,
            displayMail = state.displayMail,
            isAuthorized = state.isAuthorized,
            isPro = state.isPro,
            isRuRegion = socialState.isRuRegion,
            socialLinks = socialState.socialLinks,
            renewalDate = state.renewalDate,
            trafficUsage = state.trafficUsage,
            onBackClick = onBackClick,
            onLoginClick = {
                profileViewModel.onLoginClick()
            },
            onSettingsClick = profileViewModel::onSettingsClick,
            onGetProClick = {
                profileAnalytics.logOfferwallButtonTap()
                paywallGate.request { showOfferwall = true }
            },
            onFaqProClick = {
                profileAnalytics.logFaqProButtonTap()
                paywallGate.request { showOfferwall = true }
            },
            onShareReferralClick = {
                if (!state.isAuthorized) {
                    // An unauthorized user is sent to login with the share flag set instead of
                    // getting a share sheet.
                    profileViewModel.onLoginClick(profileShare = true)
                } else {
                    profileAnalytics.logShareButtonTap()
                    // Builds a plain-text ACTION_SEND intent with the referral link and wraps it
                    // in a chooser titled with the share string.
                    context.startActivity(
                        Intent.createChooser(
                            Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, state.referralLink)
                            },
                            context.getString(R.string.button_share),
                        ),
                    )
                }
            },
            onCopyReferralClick = {
                if (!state.isAuthorized) {
                    profileViewModel.onLoginClick(profileShare = true)
                } else {
                    context.copyToClipboard(state.referralLink)
                    // showSnackbar suspends, so it runs in the remembered scope. The analytics
                    // call below therefore fires right away, without waiting for the snackbar to
                    // finish.
                    scope.launch {
                        showReferralLinkSnackbar(
                            snackbarHostState = snackbarHostState,
                            context = context,
                            profileAnalytics = profileAnalytics,
                            profileState = profileState,
                        )
                    }
                    profileAnalytics.logShareInputButtonTap()
                }
            },
            onTelegramClick = { openUrl(context, environment.baseTgChannelUrl) },
            onTelegramBotClick = { openUrl(context, environment.baseTgUrl) },
            onLinkMail = {
                if (!state.isEmailLinked) {
                    // Opens email linking only when no email is linked yet, and does nothing
                    // otherwise.
                    onNavigateToEmailLink(false)
                }
            },
            onLinkTelegram = {
                if (!state.isTelegramLinked) {
                    // Telegram binding requires a linked email first. Without one, the user gets a
                    // snackbar instead of a bind request.
                    if (!state.isEmailLinked) {
                        scope.launch {
                            showEmailRequiredSnackbar(snackbarHostState)
                        }
                    } else {
                        profileViewModel.bindTelegram()
                    }
                }
            },
            onSupportClick = {
                navHostController.navigateToSupportAndQuestions()
            },
            onSocialLinkClick = { url ->
                openUrl(context, url)
            },
            showPaymentRenewalEntry = if (!paymentRenewalScenarioEnabled) {
                false
            } else {
                // The entry appears only when the experiment is on and the subscription info calls
                // for it. With the flag off, both entries are forced to false.
                state.subscriptionInfo.shouldShowPaymentRenewalEntry()
            },
            showGracePeriodEntry = if (!paymentRenewalScenarioEnabled) {
                false
            } else {
                state.subscriptionInfo.shouldShowGracePeriodEntry()
            },
            onPaymentRenewalEntryClick = {
                if (paymentRenewalScenarioEnabled) {
                    // The grace-period case takes priority. When both entries would apply, only
                    // the grace explainer opens, and the renewal explainer opens only otherwise.
                    if (state.subscriptionInfo.shouldShowGracePeriodEntry()) {
                        setShowGracePeriodExplainer(true)
                    } else {
                        setShowPaymentRenewalExplainer(true)
                    }
                }
            },
            playStoreLink = FAQ_DOWNLOAD_LINK,
            tgBotUrl = environment.baseTgUrl,
            tgChannelUrl = environment.baseTgChannelUrl,
            modifier = Modifier,
        )
        // Placed at the bottom center above the navigation bar so messages overlay the content
        // without being hidden by the system bar.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding(),
            snackbar = { data -> Snackbar(snackbarData = data) },
        )
    }

    // Checking the flag here as well hides the explainer in the same frame the flag turns off,
    // before the effect clears the saved state.
    if (paymentRenewalScenarioEnabled && showPaymentRenewalExplainer) {
        PaymentRenewalWarningScreen(
            onUpdatePaymentClick = onTariffPayment,
            onRemindLaterClick = { setShowPaymentRenewalExplainer(false) },
        )
    }

    // Drawn after the Box, so the explainer overlays the profile content while it is shown.
    if (paymentRenewalScenarioEnabled && showGracePeriodExplainer) {
        GracePeriodWarningScreen(
            onPayClick = onGraceTariffPayment,
            onRemindLaterClick = { setShowGracePeriodExplainer(false) },
        )
    }
}

private fun Context.copyToClipboard(text: String) {
    // The safe cast gives null when the service is not a ClipboardManager, and the copy is then
    // skipped without error.
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    // The clip label is only descriptive, and the referral link is the copied text.
    val clip = ClipData.newPlainText("referral_link", text)
    clipboard?.setPrimaryClip(clip)
}
