/*
 * Builds the settings screen by turning ProfileViewModel state into SettingsScreenContent props
 * and turning its callbacks into view-model calls, metric events and navigation. Short-lived flags
 * for the keep-Pro, billing and payment-warning overlays are saveable local state. Logout, delete
 * and cancel-Pro dialogs are driven by flags in the profile state. Side effects run in
 * LaunchedEffect blocks: one-shot view-model events, the Telegram link opening, and results handed
 * back through saved state handles. Only one SnackbarHostState serves all of them, and it is drawn
 * at the top of the screen.
 */
package com.telmevik.lagomvpn.settings

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SnackbarDuration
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
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.net.toUri
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.fenvimex.lagomvpn.billing.TariffConstants
import com.fenvimex.lagomvpn.domain.BillingViewModel
import com.telmevik.lagomvpn.billing.BillingBottomSheet
import com.telmevik.lagomvpn.billing.PaymentRenewalWarningScreen
import com.telmevik.lagomvpn.billing.GracePeriodWarningScreen
import com.telmevik.lagomvpn.billing.rememberPaywallGate
import com.telmevik.lagomvpn.billing.shouldShowGracePeriodEntry
import com.telmevik.lagomvpn.billing.shouldShowPaymentRenewalEntry
import com.telmevik.lagomvpn.cancelsubscription.component.CancelProDialog
import com.telmevik.lagomvpn.cancelsubscription.usecases.CancelSubscriptionMetricEvent
import com.telmevik.lagomvpn.cancelsubscription.usecases.CancelSubscriptionMetricsUseCase
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.navigation.navigateToLogin
import com.telmevik.lagomvpn.navigation.navigateToPayment
import com.telmevik.lagomvpn.navigation.navigateToSupportAndQuestions
import com.telmevik.lagomvpn.profile.ProfileEvent
import com.telmevik.lagomvpn.profile.ProfileViewModel
import com.telmevik.lagomvpn.profile.useCases.ProfileMetricsUseCase
import com.telmevik.lagomvpn.uikit.KeepProBottomSheet
import com.telmevik.lagomvpn.uikit.LagomSnackbar
import com.telmevik.lagomvpn.uikit.LogoutBottomSheet
import com.telmevik.lagomvpn.uikit.showCustomSnackbar
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.util.network.openUrl
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.resources.R
import java.util.Locale
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Ссылка на скачивание FAQ
private const val FAQ_DOWNLOAD_LINK = "https://link.example/faq"
/**
 * Each tag is an IETF language tag of the form language-region; matching below also compares only
 * the language part before the first hyphen.
 */
private const val LOCALE_RU = "ru-RU"
private const val LOCALE_EN = "en-US"
private const val LOCALE_FR = "fr-FR"
private const val LOCALE_DE = "de-DE"
private const val LOCALE_IT = "it-IT"
private const val LOCALE_TR = "tr-TR"
private const val LOCALE_ES = "es-ES"
private const val LOCALE_PT = "pt-BR"
/**
 * setOf keeps insertion order, so the firstOrNull lookup in rememberCurrentLanguageCode checks
 * these in this order. Each language part appears once, so at most one entry can match on language
 * alone.
 */
private val SUPPORTED_LOCALES = setOf(
    LOCALE_RU,
    LOCALE_EN,
    LOCALE_FR,
    LOCALE_DE,
    LOCALE_IT,
    LOCALE_TR,
    LOCALE_ES,
    LOCALE_PT,
)
/**
 * Экран настроек
 * @param profileAnalytics юзкейс для трекинга метрик
 */
@Composable
fun SettingsScreen(
    navHostController: NavHostController,
    profileViewModel: ProfileViewModel = koinViewModel(),
    billingViewModel: BillingViewModel = koinViewModel(),
    profileAnalytics: ProfileMetricsUseCase = koinInject(),
    cancelSubscriptionMetricsUseCase: CancelSubscriptionMetricsUseCase = koinInject(),
    environment: Environment = koinInject(),
    onPrivacyPolicyClicked: () -> Unit,
    onBackClick: () -> Unit,
    onNavigateToAboutApp: () -> Unit,
    onNavigateToCancelPro: () -> Unit,
    onNavigateToCancelProReactivation: () -> Unit,
    onNavigateToEmailLink: (Boolean) -> Unit,
    onNavigateToLogin: () -> Unit,
    onLanguageClick: () -> Unit,
    onRegionClick: () -> Unit,
    onPaymentRenewalPaymentStarted: () -> Unit,
    onGracePeriodPaymentStarted: () -> Unit
)
{
    // Collection pauses below the STARTED lifecycle state, and each new state recomposes the
    // screen.
    val profileState by profileViewModel.viewState.collectAsStateWithLifecycle()
    // Reads viewState.value at press time rather than the collected snapshot, so a logout that
    // began after the last recomposition still blocks back. While logging out, the press is
    // consumed and nothing happens.
    BackHandler {
        if (!profileViewModel.viewState.value.isLoggingOut) onBackClick()
    }
    // Shared by every effect and event handler below and by the host drawn over the content, so
    // all messages queue in one place.
    val snackbarHostState = remember { SnackbarHostState() }

    // State для BottomSheet
    var showKeepProBottomSheet by rememberSaveable { mutableStateOf(false) }
    // rememberSaveable keeps these overlay flags across configuration changes and saved-state
    // restoration, so an open sheet or explainer reappears afterwards.
    var showBillingBottomSheet by rememberSaveable {
        mutableStateOf(false)
    }
    var showPaymentRenewalExplainer by rememberSaveable {
        mutableStateOf(false)
    }
    var showGracePeriodExplainer by rememberSaveable {
        mutableStateOf(false)
    }
    // Passed as placementId to BillingBottomSheet. Each paywall entry point writes its own value
    // before asking the gate, so the sheet reports which button opened it.
    var buttonTapSource by rememberSaveable {
        mutableStateOf("settings_screen_offerwall_button_tap")
    }
    val paywallGate = rememberPaywallGate()
    // Read on each recomposition, so a change in the experiment flag reaches both the entry
    // visibility and the effect below.
    val antiCrisisPaymentScenarioEnabled = ExperimentManager.isAntiCrisisPaymentScenarioEnabled()
    // When the scenario turns off, both explainer flags are cleared. Otherwise a saved true value
    // would reopen an explainer if the scenario came back on.
    LaunchedEffect(antiCrisisPaymentScenarioEnabled) {
        if (!antiCrisisPaymentScenarioEnabled) {
            showPaymentRenewalExplainer = false
            showGracePeriodExplainer = false
        }
    }
    // Создаем состояния для боттом-шита
    val billingSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { it != SheetValue.Hidden }
    )
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Derived from the current configuration, so a locale change that recomposes the screen
    // updates the label.
    val currentLanguageCode = rememberCurrentLanguageCode()
    val languageDisplayName = languageLabelFor(currentLanguageCode)

    // May be null when nothing is on the back stack. Both saved-state effects below are keyed on
    // this handle and restart when the entry changes.
    val currentBackStackEntry = navHostController.currentBackStackEntry
    val savedStateHandle = currentBackStackEntry?.savedStateHandle

    // Keyed on the link value: each new non-null link triggers one attempt to open it. The finally
    // block clears the link whether or not opening succeeds. That lets the next binding attempt,
    // with the same link or a new one, change the key and run again.
    LaunchedEffect(profileState.telegramBindingLink) {
        val link = profileState.telegramBindingLink ?: return@LaunchedEffect
        try {
            openUrl(context, link)
        } catch (e: Exception) {
            snackbarHostState.showSnackbar("Не удалось открыть Telegram")
        } finally {
            profileViewModel.clearTelegramBindingLink()
        }
    }

    // Обработка событий из ViewModel
    LaunchedEffect(Unit) {
        // collectLatest cancels work still running for the previous event when a new one arrives.
        // Because showSnackbar suspends until the snackbar is dismissed, a waiting message is cut
        // short by the next event.
        profileViewModel.events.collectLatest { event ->
            when (event) {
                is ProfileEvent.RegionUpdated -> { }
                is ProfileEvent.RegionApplied -> { }
                is ProfileEvent.RegionError -> {
                    snackbarHostState.showSnackbar(event.errorMessage)
                }
                is ProfileEvent.NavigateToFAQ -> {
                    // startActivity throws when no installed app handles ACTION_VIEW for the URI.
                    // The catch turns that into a snackbar instead of a crash.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, event.faqUrl.toUri())
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        snackbarHostState.showSnackbar(
                            message = "Не удалось открыть FAQ"
                        )
                    }
                }
                is ProfileEvent.StartTelegramBinding -> {
                    snackbarHostState.showSnackbar(message = "Не удалось открыть Telegram")
                }
                is ProfileEvent.Snackbar -> handleProfileEvent(event, context, snackbarHostState)
            }
        }
    }

    // Restarts only when pendingTelegramBinding changes. A later change of isTelegramLinked alone
    // does not rerun this check.
    LaunchedEffect(profileState.pendingTelegramBinding) {
        if (profileState.pendingTelegramBinding && profileState.isTelegramLinked) {
            profileViewModel.finishTelegramBinding()
        }
    }

    // Боттом-шит выхода
    if (profileState.showLogoutBottomSheet || profileState.showDeleteAccountBottomSheetState) {
        // One sheet serves both flows. It is shown if either flag is set, and isDelete selects the
        // delete variant whenever the delete flag is true.
        LogoutBottomSheet(
            onDismissRequest = { profileViewModel.dismissLogoutBottomSheet() },
            onLogout = {
                profileViewModel.confirmLogout()
            },
            displayName = profileState.displayName,
            isDelete = profileState.showDeleteAccountBottomSheetState
        )
    }

    // Opened from the saved-state flag read below. The tariff id may be null when there is no
    // subscription info, and that null is handed to isRetentionTariff as is.
    if (showKeepProBottomSheet) {
        KeepProBottomSheet(
            isRetentionTariff = TariffConstants.isRetentionTariff(
                profileState.subscriptionInfo?.tariff?.id
            ),
            renewalDate = profileState.renewalDate,
            onDismissRequest = { showKeepProBottomSheet = false },
        )
    }

    LaunchedEffect(savedStateHandle) {
        val handle = savedStateHandle ?: return@LaunchedEffect
        // A missing key means no email-link result is pending, and the effect ends without a
        // message.
        val success = handle.get<Boolean>("email_link_success") ?: return@LaunchedEffect
        // Removing the key before showing the message makes the result one-shot, so returning to
        // this entry later does not repeat the snackbar.
        handle.remove<Boolean>("email_link_success")
        // true selects the change-email text and false the link-email text; both are success
        // messages.
        val messageId =
            if (success) R.string.change_email_success_snackbar else R.string.link_email_success_snackbar
        snackbarHostState.showCustomSnackbar(
            message = context.getString(messageId),
            duration = SnackbarDuration.Short
        )
    }

    // Обработка возврата на экран и восстановление параметра показа боттом-шита
    LaunchedEffect(savedStateHandle) {
        // The app writes the flag on main_screen's entry. This runs whenever the handle changes
        // and always overwrites the saved flag. A missing key or false hides the sheet. The key is
        // then removed, so a true value opens the sheet only once.
        val mainHandle = navHostController.getBackStackEntry("main_screen").savedStateHandle
        // getBackStackEntry throws when no entry with the main_screen route is on the back stack,
        // so this effect requires that entry to exist.
        showKeepProBottomSheet = mainHandle.get<Boolean>("showKeepProBottomSheet") == true
        mainHandle.remove<Boolean>("showKeepProBottomSheet")
    }

    // Основной UI с Box для позиционирования снекбара поверх
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Стандартный экран настроек (все состояния)
        SettingsScreenContent(
            displayName = profileState.displayName,
            displayMail = profileState.displayMail,
            isAuthorized = profileState.isAuthorized,
            isPro = profileState.isPro,
            isPaidProCancelled = profileState.isPaidProCancelled,
            canCancelSubscription = profileState.canCancelSubscription,
            renewalDate = profileState.renewalDate,
            paymentEnabled = ExperimentManager.isPaymentEnabled(),
            onBackClick = { if (!profileState.isLoggingOut) onBackClick() },
            currentLanguageLabel = languageDisplayName,
            aboutApp = { onNavigateToAboutApp() },
            onLanguageClick = onLanguageClick,
            onRegionClick = onRegionClick,
            playStoreLink = FAQ_DOWNLOAD_LINK,
            tgBotUrl = environment.baseTgUrl,
            tgChannelUrl = environment.baseTgChannelUrl,
            toPaywall = {
                buttonTapSource = "settings_screen_offerwall_button_tap"
                paywallGate.request {
                    // The flag is set only inside the gate's callback, after buttonTapSource has
                    // been updated in the same click, so the sheet reads the matching placement.
                    showBillingBottomSheet = true
                }
            },
            onResumeCancelledProClick = {
                cancelSubscriptionMetricsUseCase.trackEvent(
                    event = CancelSubscriptionMetricEvent.UNSUB_REACTIVATION_SETTINGS_BUTTON_TAP,
                    tariff = profileState.unsubscribeTariff
                )
                onNavigateToCancelProReactivation()
            },
            onFaqProClick = {
                profileAnalytics.logFaqProButtonTap()
                buttonTapSource = "settings_screen_faq_button_tap"
                paywallGate.request {
                    showBillingBottomSheet = true
                }
            },
            linkTelegram = {
                if (!profileState.isEmailLinked) {
                    // The string is resolved before launching because the snackbar coroutine needs
                    // the text, not the context call.
                    val message = context.getString(R.string.settings_link_email_first)
                    scope.launch {
                        snackbarHostState.showSnackbar(message = message)
                    }
                    // Returns from this lambda only. Telegram binding never starts until an email
                    // is linked.
                    return@SettingsScreenContent
                }
                profileViewModel.bindTelegram()
            },
            linkMail = {
                val hasEmail = profileState.displayMail.isNotBlank()
                if (!profileState.isAuthorized) {
                    // Unauthorized users go to login whatever the email field holds. Authorized
                    // users pass whether a non-blank email is shown, so the next screen can tell
                    // changing an email from adding one.
                    onNavigateToLogin()
                } else {
                    onNavigateToEmailLink(hasEmail)
                }
            },
            onSupportClick = { navHostController.navigateToSupportAndQuestions() },
            onCancelProClick = {
                cancelSubscriptionMetricsUseCase.trackEvent(
                    event = CancelSubscriptionMetricEvent.UNSUB_SETTINGS_BUTTON_TAP,
                    tariff = profileState.unsubscribeTariff
                )
                profileViewModel.showCancelProDialog()
            },
            onLogoutClick = { profileViewModel.onLogoutClick() },
            onDeleteClick = { profileViewModel.onDeleteClick() },
            showPaymentRenewalEntry = antiCrisisPaymentScenarioEnabled &&
                profileState.subscriptionInfo.shouldShowPaymentRenewalEntry(),
            showGracePeriodEntry = antiCrisisPaymentScenarioEnabled &&
                profileState.subscriptionInfo.shouldShowGracePeriodEntry(),
            onPaymentRenewalEntryClick = {
                if (!antiCrisisPaymentScenarioEnabled) {
                    // The entry is hidden while the scenario is off. This repeats the check in
                    // case the callback runs anyway, and then it does nothing.
                    return@SettingsScreenContent
                }
                if (profileState.subscriptionInfo.shouldShowGracePeriodEntry()) {
                    showGracePeriodExplainer = true
                } else {
                    showPaymentRenewalExplainer = true
                }
            }
        )

        // Снекбар поверх всего контента, выравнивание по верхней границе
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .statusBarsPadding()
                .padding(top = AppSpacing.spacing04),
            snackbar = { snackbarData -> LagomSnackbar(snackbarData) }
        )
    }

    // Both conditions must hold, so a saved true flag stays hidden while the experiment is off.
    if (antiCrisisPaymentScenarioEnabled && showPaymentRenewalExplainer) {
        // The explainer closes only once payment has started. On onNavigateToLogin the flag stays
        // set.
        PaymentRenewalWarningScreen(
            onUpdatePaymentClick = {
                val tariffId = profileState.subscriptionInfo?.tariff?.id.orEmpty()
                billingViewModel.startTariffPayment(
                    tariffId = tariffId,
                    onNavigateToPayment = { providerType ->
                        showPaymentRenewalExplainer = false
                        onPaymentRenewalPaymentStarted()
                        navHostController.navigateToPayment(
                            tariffId = tariffId,
                            providerId = providerType,
                        )
                    },
                    onNavigateToLogin = {
                        navHostController.navigateToLogin(
                            postPaywall = true,
                        )
                    },
                )
            },
            onRemindLaterClick = { showPaymentRenewalExplainer = false },
        )
    }

    // Follows the renewal flow above, with its own flag and started callback. When subscription
    // info or its tariff is null, orEmpty passes an empty tariff id to startTariffPayment.
    if (antiCrisisPaymentScenarioEnabled && showGracePeriodExplainer) {
        GracePeriodWarningScreen(
            onPayClick = {
                val tariffId = profileState.subscriptionInfo?.tariff?.id.orEmpty()
                billingViewModel.startTariffPayment(
                    tariffId = tariffId,
                    onNavigateToPayment = { providerType ->
                        showGracePeriodExplainer = false
                        onGracePeriodPaymentStarted()
                        navHostController.navigateToPayment(
                            tariffId = tariffId,
                            providerId = providerType,
                        )
                    },
                    onNavigateToLogin = {
                        navHostController.navigateToLogin(
                            postPaywall = true,
                        )
                    },
                )
            },
            onRemindLaterClick = { showGracePeriodExplainer = false },
        )
    }

    // The sheet state built above opens fully because partial expansion is skipped. It also vetoes
    // any change to Hidden, so the sheet leaves composition only when onDismissRequest clears the
    // flag.
    if (showBillingBottomSheet) {
        BillingBottomSheet(
            sheetState = billingSheetState,
            onDismissRequest = { showBillingBottomSheet = false },
            onPrivacyPolicyClicked = onPrivacyPolicyClicked,
            navHostController = navHostController,
            placementId = buttonTapSource
        )
    }

    // Диалог отмены Pro
    if (profileState.showCancelProDialog) {
        // Every action logs a metric with the unsubscribe tariff and then dismisses the dialog
        // through the view model before any navigation. Only continue and dismiss tag the step_0
        // screen.
        CancelProDialog(
            onSupportClick = {
                cancelSubscriptionMetricsUseCase.trackEvent(
                    event = CancelSubscriptionMetricEvent.UNSUB_SUPPORT_STEP_0_TAP,
                    tariff = profileState.unsubscribeTariff
                )
                profileViewModel.dismissCancelProDialog()
                navHostController.navigateToSupportAndQuestions()
            },
            onContinueClick = {
                cancelSubscriptionMetricsUseCase.trackEvent(
                    event = CancelSubscriptionMetricEvent.UNSUB_STEP_0_TAP,
                    tariff = profileState.unsubscribeTariff,
                    screen = "step_0"
                )
                profileViewModel.dismissCancelProDialog()
                onNavigateToCancelPro()
            },
            onDismiss = {
                cancelSubscriptionMetricsUseCase.trackEvent(
                    event = CancelSubscriptionMetricEvent.UNSUB_CLOSE,
                    tariff = profileState.unsubscribeTariff,
                    screen = "step_0"
                )
                profileViewModel.dismissCancelProDialog()
            }
        )
    }
}

/**
 * Recomputed on each call from the first configuration locale, falling back to the JVM default
 * when none is given. Example: "en-GB" has no exact match, but its language part "en" matches
 * "en-US". "ja-JP" matches nothing and yields LOCALE_RU.
 */
@Composable
private fun rememberCurrentLanguageCode(): String {
    val configuration = LocalConfiguration.current
    val locale = configuration.locales[0] ?: Locale.getDefault()
    val languageTag = locale.toLanguageTag()
    return SUPPORTED_LOCALES.firstOrNull { languageTag.matchesSupportedLocale(it) } ?: LOCALE_RU
}

/**
 * An exact match ignores case. Otherwise only the text before the first hyphen is compared, and a
 * tag without a hyphen is compared whole, so "de" matches "de-DE" and "pt-PT" matches "pt-BR".
 */
private fun String.matchesSupportedLocale(supportedLocale: String): Boolean {
    return equals(supportedLocale, ignoreCase = true) ||
        substringBefore('-').equals(supportedLocale.substringBefore('-'), ignoreCase = true)
}

/**
 * Maps each supported tag to its localized name. Any other code gets the Russian label, matching
 * the LOCALE_RU fallback used when detecting the language.
 */
@Composable
private fun languageLabelFor(languageCode: String): String {
    return when (languageCode) {
        LOCALE_DE -> stringResource(R.string.language_german)
        LOCALE_EN -> stringResource(R.string.language_english)
        LOCALE_ES -> stringResource(R.string.language_spanish)
        LOCALE_FR -> stringResource(R.string.language_french)
        LOCALE_IT -> stringResource(R.string.language_italian)
        LOCALE_PT -> stringResource(R.string.language_portuguese)
        LOCALE_RU -> stringResource(R.string.language_russian)
        LOCALE_TR -> stringResource(R.string.language_turkish)
        else -> stringResource(R.string.language_russian)
    }
}
