/*
 * Decides which bottom sheet or dialog to compose from one DialogState plus tariff and trial
 * flags. The keep-PRO and rating sheets are drawn from their own flags, apart from currentDialog.
 * A LaunchedEffect shows or hides three hoisted SheetStates (billing, month traffic, PRO access),
 * while the code after it composes the matching sheet content. Billing content takes priority:
 * when it is composed, the function returns before the per-dialog when. The rating sheet's design
 * comes from experiment flags through rateUsVariant.
 */
package com.telmevik.lagomvpn.ui.dialogs

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController

import com.telmevik.lagomvpn.ab_sheets.MonthTrafficBottomSheet
import com.telmevik.lagomvpn.billing.BillingBottomSheet
import com.telmevik.lagomvpn.main.DialogState
import com.telmevik.lagomvpn.main.RatingBottomSheetState
import com.telmevik.lagomvpn.review_sheets.AppRatingBottomSheet
import com.telmevik.lagomvpn.review_sheets.AppRatingBottomSheetVariant
import com.telmevik.lagomvpn.traffic.DayTrialExpiredBottomSheet
import com.telmevik.lagomvpn.traffic.OutOfDataBottomSheet
import com.telmevik.lagomvpn.traffic.TrialPeriodInfoBottomSheet
import com.telmevik.lagomvpn.uikit.KeepProBottomSheet
import com.telmevik.lagomvpn.uikit.custom_widgets.InfoBottomSheet
import com.telmevik.lagomvpn.varioqub.ExperimentManager

import com.telmevik.resources.R

/**
 * Объединённый UI для всех bottom-шитов и диалогов [DialogState].
 *
 * Здесь только разруливание по виду диалога и вызов соответствующих композов.
 */
@Composable
fun DialogRenderer(
    currentDialog: DialogState,

    callbacks: DialogCallbacks,

    billingSheetState: SheetState,
    monthTrafficSheetState: SheetState,
    proSheetState: SheetState,

    showKeepProBottomSheet: Boolean,
    keepProBottomSheetIsRetentionTariff: Boolean,
    keepProBottomSheetRenewalDate: String,
    onKeepProBottomSheetDismiss: () -> Unit,

    navHostController: NavHostController,
    isOneDayTrialTariff: Boolean,
    isTrialExpiredMode: Boolean,
    isExpiredExperimentMode: Boolean,
    isSubscriptionExpired: Boolean,
    is3DayTrial: Boolean,
    isPaymentEnabled: Boolean,
    ratingState: RatingBottomSheetState,
    ratingSheetState: SheetState,
) {
    // This sheet is composed on top of whatever currentDialog shows, and stays until the caller
    // clears showKeepProBottomSheet, usually from onKeepProBottomSheetDismiss.
    if (showKeepProBottomSheet) {
        KeepProBottomSheet(
            isRetentionTariff = keepProBottomSheetIsRetentionTariff,
            renewalDate = keepProBottomSheetRenewalDate,
            onDismissRequest = onKeepProBottomSheetDismiss,
        )
    }

    // Like the keep-PRO sheet, the rating sheet follows its own state rather than currentDialog.
    if (ratingState.isVisible) {
        // The variant is re-read from ExperimentManager on each recomposition of this block.
        // Feedback text and loading come only from ratingState, and edits go back through
        // callbacks, so the owner of ratingState must update it for typing to appear.
        AppRatingBottomSheet(
            sheetState = ratingSheetState,
            onRate = callbacks.onRatingRate,
            onDismissRequest = callbacks.onRatingDismiss,
            variant = rateUsVariant(),
            inlineFeedbackVisible = ratingState.feedbackVisible,
            inlineFeedbackText = ratingState.feedbackText,
            isInlineFeedbackLoading = ratingState.feedbackLoading,
            onInlineFeedbackTextChange = callbacks.onInlineFeedbackTextChange,
            onInlineFeedbackSendClick = callbacks.onInlineFeedbackSend,
            showFeedbackThanksState = ratingState.feedbackThanksVisible,
            onFeedbackThanksClick = callbacks.onFeedbackThanksClick,
        )
    }

    // Синхронизация видимости bottom sheets.
    LaunchedEffect(currentDialog, isOneDayTrialTariff, isTrialExpiredMode) {
        // Both billing dialog types drive the same sheet state, so moving between them keeps the
        // sheet open without re-animating.
        val billingSheetOpen = when (currentDialog) {
            is DialogState.BillingSheet,
            is DialogState.TrialExpiredBilling -> true
            else -> false
        }
        if (billingSheetOpen) {
            // Show and hide are suspend calls, so the three sheets are adjusted one after another.
            // The isVisible guards skip a call when the sheet is already in the target state. If a
            // key changes mid-animation, the effect is cancelled and restarted with the new
            // values.
            if (!billingSheetState.isVisible) billingSheetState.show()
        } else {
            if (billingSheetState.isVisible) billingSheetState.hide()
        }

        val monthTrafficSheetOpen = currentDialog is DialogState.MonthTrafficSheet
        if (monthTrafficSheetOpen) {
            if (!monthTrafficSheetState.isVisible) monthTrafficSheetState.show()
        } else {
            if (monthTrafficSheetState.isVisible) monthTrafficSheetState.hide()
        }

        // For example, isOneDayTrialTariff = true and isTrialExpiredMode = false give false here
        // even for ProAccessSheet, because that case composes DayTrialExpiredBottomSheet, which
        // does not use proSheetState. These two flags are effect keys because this condition reads
        // them.
        val proShouldShow = currentDialog is DialogState.ProAccessSheet &&
            !(isOneDayTrialTariff && !isTrialExpiredMode)
        if (proShouldShow) {
            if (!proSheetState.isVisible) proSheetState.show()
        } else {
            if (proSheetState.isVisible) proSheetState.hide()
        }
    }

    // This is the same predicate as billingSheetOpen, so the composed content matches the sheet
    // state the effect is driving.
    val showBillingSheetContent =
        currentDialog is DialogState.BillingSheet || currentDialog is DialogState.TrialExpiredBilling
    if (showBillingSheetContent) {
        // TrialExpiredBilling has no appearType of its own and always reports "free_over". The
        // else branch cannot be reached, because of the guard above.
        val (billingPlacementId, billingLimited, billingAppearType) = when (currentDialog) {
            is DialogState.BillingSheet ->
                Triple(
                    currentDialog.placementId,
                    currentDialog.allowLimitedOfferOnClose,
                    currentDialog.appearType,
                )
            is DialogState.TrialExpiredBilling ->
                Triple(
                    currentDialog.placementId,
                    currentDialog.allowLimitedOfferOnClose,
                    "free_over",
                )
            else -> throw NoWhenBranchMatchedException()
        }
        // Error mode follows isSubscriptionExpired. Trial-expired mode is on for a
        // TrialExpiredBilling dialog or when either expired flag is set.
        BillingBottomSheet(
            sheetState = billingSheetState,
            onDismissRequest = callbacks.onBillingDismiss,
            onPrivacyPolicyClicked = callbacks.onBillingNavigateToPrivacyPolicy,
            onTermsOfUseClicked = callbacks.onBillingTermsOfUse,
            onRestorePurchase = callbacks.onBillingRestorePurchase,
            onBackToFree = callbacks.onBillingBackToFree,
            error = isSubscriptionExpired,
            trialExpiredMode = currentDialog is DialogState.TrialExpiredBilling ||
                isTrialExpiredMode ||
                isExpiredExperimentMode,
            navHostController = navHostController,
            isOneDayTrialTariff = isOneDayTrialTariff,
            placementId = billingPlacementId,
            allowLimitedOfferOnClose = billingLimited,
            appearType = billingAppearType,
        )
        // Returning here keeps any other dialog's content from being composed while billing is
        // shown. The when below still lists both billing cases as no-ops.
        return
    }

    // Branches that map to Unit compose nothing here, and any sheet they need is handled
    // elsewhere.
    when (currentDialog) {
        is DialogState.MonthTrafficSheet -> {
            // Visibility of monthTrafficSheetState is set only by the LaunchedEffect, so this
            // content appears with that sheet's animation.
            MonthTrafficBottomSheet(
                paymentEnabled = isPaymentEnabled,
                onDismissRequest = callbacks.onMonthTrafficDismiss,
                onClick = callbacks.onMonthTrafficClick,
                is3DayTrial = is3DayTrial,
                sheetState = monthTrafficSheetState,
            )
        }

        is DialogState.ProAccessSheet -> {
            // This mirrors the negated proShouldShow condition, so exactly one of the two sheets
            // below is used for ProAccessSheet.
            if (isOneDayTrialTariff && !isTrialExpiredMode) {
                 DayTrialExpiredBottomSheet(
                     onDismissRequest = callbacks.onProAccessDismiss,
                     goToPro = callbacks.onProAccessGoPro,
                     goToFree = callbacks.onProAccessGoFree,
                 )
            } else {
                // This branch is the only one that uses proSheetState, which the effect shows when
                // this content is chosen.
                InfoBottomSheet(
                    sheetState = proSheetState,
                    title = stringResource(R.string.pro_access_title),
                    description = stringResource(R.string.pro_access_subtitle),
                    buttonText = stringResource(R.string.button_go_main),
                    onDismiss = callbacks.onProAccessDismiss,
                    icon = R.drawable.ic_heart_40_dp,
                )
            }
        }

        is DialogState.OutOfDataSheet -> {
            // Only the one-day-trial tariff offers a go-to-free action here. OutOfDataBottomSheet
            // takes only dismiss and go-to-PRO.
            if (isOneDayTrialTariff) {
                DayTrialExpiredBottomSheet(
                    onDismissRequest = callbacks.onOutOfDataDismiss,
                    goToPro = callbacks.onOutOfDataGoPro,
                    goToFree = callbacks.onOutOfDataGoFree,
                )
            } else {
                OutOfDataBottomSheet(
                    onDismissRequest = callbacks.onOutOfDataDismiss,
                    goToPro = callbacks.onOutOfDataGoPro,
                )
            }
        }

        is DialogState.DayTrialActivated -> {
            // This reuses the day-trial sheet with its own callbacks, so the three dialog types
            // that use it can be handled separately.
            DayTrialExpiredBottomSheet(
                onDismissRequest = callbacks.onDayTrialActivatedDismiss,
                goToPro = callbacks.onDayTrialActivatedGoPro,
                goToFree = callbacks.onDayTrialActivatedGoFree,
            )
        }

        is DialogState.TrialPeriodInfo -> {
            // expiresOnUtc is passed through unchanged from the dialog state.
            TrialPeriodInfoBottomSheet(
                expiresOnUtc = currentDialog.expiresOnUtc,
                onDismissRequest = callbacks.onTrialPeriodInfoDismiss,
                onGoToPro = callbacks.onTrialPeriodInfoGoPro,
            )
        }

        is DialogState.RatingSheet -> Unit
        is DialogState.ServersSheet -> Unit
        is DialogState.FeedbackDialog -> Unit
        is DialogState.Hidden -> Unit
        is DialogState.BillingSheet, is DialogState.TrialExpiredBilling -> Unit
    }
}

/** The rate-us design of the current experiment cohort. */
internal fun rateUsVariant(): AppRatingBottomSheetVariant = when {
    // Fullscreen is checked first, so it wins if both experiment checks return true. If neither
    // does, CURRENT is returned.
    ExperimentManager.isFullscreenRateUsDesign() -> AppRatingBottomSheetVariant.FULLSCREEN
    ExperimentManager.isBottomSheetRateUsDesign() -> AppRatingBottomSheetVariant.BOTTOM_SHEET
    else -> AppRatingBottomSheetVariant.CURRENT
}
