/*
 * Groups twenty-three handlers for the app's dialogs into one immutable value, so a caller passes
 * a single object instead of each lambda separately.
 */
package com.telmevik.lagomvpn.ui.dialogs

/**
 * Most handlers take no arguments; only onRatingRate receives an Int, and
 * onInlineFeedbackTextChange receives the edited String. Each dialog reads the handlers whose
 * names share its prefix.
 */
data class DialogCallbacks(
    val onBillingDismiss: () -> Unit,
    val onBillingBackToFree: () -> Unit,
    val onBillingNavigateToPrivacyPolicy: () -> Unit,
    val onBillingTermsOfUse: () -> Unit,
    val onBillingRestorePurchase: () -> Unit,
    val onMonthTrafficDismiss: () -> Unit,
    val onMonthTrafficClick: () -> Unit,
    val onProAccessDismiss: () -> Unit,
    val onProAccessGoPro: () -> Unit,
    val onProAccessGoFree: () -> Unit,
    val onOutOfDataDismiss: () -> Unit,
    val onOutOfDataGoPro: () -> Unit,
    val onOutOfDataGoFree: () -> Unit,
    val onDayTrialActivatedDismiss: () -> Unit,
    val onDayTrialActivatedGoPro: () -> Unit,
    val onDayTrialActivatedGoFree: () -> Unit,
    val onTrialPeriodInfoDismiss: () -> Unit,
    val onTrialPeriodInfoGoPro: () -> Unit,
    val onRatingRate: (Int) -> Unit,
    val onRatingDismiss: () -> Unit,
    val onInlineFeedbackTextChange: (String) -> Unit,
    val onInlineFeedbackSend: () -> Unit,
    val onFeedbackThanksClick: () -> Unit,
)
