/*
 * Manages when a rating prompt appears, what follows a submitted rating, the inline feedback form,
 * and the jump to the Play in-app review or store page. The presenter holds no screen state of its
 * own: it reads state through the currentDialogState and currentState lambdas and writes it only
 * through updateState, which receives a transform of MainState. Rules about sessions and whether a
 * rating was already shown sit in RatingBottomSheetUseCase. A request for the in-app review
 * reaches the UI as an event on launchInAppReviewEvent, and the UI is expected to answer by
 * calling launchInAppReview with an Activity.
 */
package com.telmevik.lagomvpn.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.android.play.core.review.ReviewManagerFactory
import com.telmevik.lagomvpn.main.domain.usecases.RatingAction
import com.telmevik.lagomvpn.main.domain.usecases.RatingBottomSheetUseCase
import com.telmevik.lagomvpn.main.domain.usecases.SendUserFeedbackUseCase
import com.telmevik.lagomvpn.util.network.CallResult
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class RatingPresenter(
    private val scope: CoroutineScope,
    private val ratingBottomSheetUseCase: RatingBottomSheetUseCase,
    private val sendUserFeedbackUseCase: SendUserFeedbackUseCase,
    private val currentDialogState: () -> DialogState,
    private val currentState: () -> MainState,
    private val updateState: ((MainState) -> MainState) -> Unit,
) {
    private companion object {
        private const val TAG = "RatingPresenter"
    }

    /**
     * With no replay, an emission made while nothing collects is not kept; the one-slot buffer
     * lets emit return without waiting for a collector that is still busy.
     */
    private val _launchInAppReviewEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val launchInAppReviewEvent: SharedFlow<Unit> = _launchInAppReviewEvent.asSharedFlow()

    suspend fun onSuccessfulVpnConnection() {
        ratingBottomSheetUseCase.onSuccessfulVpnConnection()
    }

    /**
     * The session flag is set before shouldShowRatingBottomSheet is asked, so a second call in the
     * same session returns early even when the first call decided not to show the sheet.
     */
    fun checkAndShowRatingBottomSheet(): Job = scope.launch {
        if (ratingBottomSheetUseCase.isRatingCheckProcessedInSession()) return@launch
        ratingBottomSheetUseCase.markRatingCheckProcessedInSession()
        if (!ratingBottomSheetUseCase.shouldShowRatingBottomSheet()) return@launch

        // After the 500 ms pause the dialog state is read again, so a dialog that opened during
        // the wait still stops the prompt.
        delay(500)
        if (isRatingBlockedByDialog(currentDialogState())) return@launch

        ratingBottomSheetUseCase.markRatingPromptShownInSession()
        updateState { it.showRatingBottomSheet() }
    }

    fun hideRatingBottomSheetTemporarily() {
        updateState { it.hideRatingBottomSheet() }
    }

    fun onRatingSubmitted(rating: Int): Job = scope.launch {
        // A ShowFeedback result opens the feedback dialog in the same state update that hides the
        // sheet; a ShowGooglePlayReview result hides the sheet and then emits the review event.
        val action = ratingBottomSheetUseCase.handleRatingSubmission(rating)
        when (action) {
            RatingAction.ShowFeedback -> updateState {
                it.hideRatingBottomSheet().copy(showFeedbackDialog = true)
            }

            RatingAction.ShowGooglePlayReview -> {
                updateState { it.hideRatingBottomSheet() }
                _launchInAppReviewEvent.emit(Unit)
            }
        }
    }

    fun onRatingBottomSheetDismissed(): Job = scope.launch {
        // Dismissing the sheet records it as shown through the use case, not just hidden on
        // screen.
        ratingBottomSheetUseCase.markRatingShown()
        updateState { it.hideRatingBottomSheet() }
    }

    fun markRatingShown(): Job = scope.launch { ratingBottomSheetUseCase.markRatingShown() }

    fun onInlineRatingShowFeedback(): Job = scope.launch {
        ratingBottomSheetUseCase.markRatingShown()
        updateState { it.showInlineFeedback() }
    }

    fun onInlineFeedbackTextChange(text: String) {
        updateState { it.updateInlineFeedbackText(text) }
    }

    fun onInlineFeedbackSend(): Job = scope.launch {
        val feedback = currentState().ratingBottomSheetState.feedbackText
        // Blank or whitespace-only text skips the network call and goes straight to the thank-you
        // view.
        if (feedback.isBlank()) {
            updateState { it.showInlineFeedbackThanks() }
            return@launch
        }

        updateState { it.setInlineFeedbackLoading(true) }
        when (val result = sendUserFeedbackUseCase(feedback)) {
            is CallResult.Success -> updateState { it.showInlineFeedbackThanks() }
            is CallResult.Error -> updateState { it.setInlineFeedbackLoading(false) }
            is CallResult.Loading -> Unit
        }
    }

    fun onInlineFeedbackThanksClick(): Job = scope.launch {
        updateState { it.hideRatingBottomSheet() }
    }

    fun showFeedback() {
        updateState { it.toggleFeedbackDialog(true) }
    }

    fun hideFeedback() {
        updateState { it.toggleFeedbackDialog(false) }
    }

    fun onFeedbackDismissed() {
        updateState { it.copy(showFeedbackDialog = false) }
    }

    fun launchInAppReview(activity: Activity) {
        try {
            val reviewManager = ReviewManagerFactory.create(activity)
            // Shared by the timer and both failure listeners, so whichever runs compareAndSet
            // first opens the store page and the rest do nothing.
            val isFlowCompleted = AtomicBoolean(false)
            // Falls back to the Play Store page unless the review flow completes within a second.
            val fallbackJob = scope.launch {
                delay(1000)
                if (isFlowCompleted.compareAndSet(false, true)) {
                    openGooglePlayForReview(activity)
                }
            }

            reviewManager.requestReviewFlow()
                .addOnSuccessListener { reviewInfo ->
                    reviewManager.launchReviewFlow(activity, reviewInfo)
                        .addOnCompleteListener { fallbackJob.cancel() }
                        .addOnFailureListener {
                            if (isFlowCompleted.compareAndSet(false, true)) {
                                fallbackJob.cancel()
                                openGooglePlayForReview(activity)
                            }
                        }
                }
                .addOnFailureListener {
                    if (isFlowCompleted.compareAndSet(false, true)) {
                        fallbackJob.cancel()
                        openGooglePlayForReview(activity)
                    }
                }
        } catch (e: Throwable) {
            // Errors thrown while creating the manager or requesting the flow fall through to the
            // store page directly.
            Log.e(TAG, "Review API error: ${e.message}")
            openGooglePlayForReview(activity)
        }
    }

    internal fun openGooglePlayForReview(activity: Activity) {
        try {
            // Targets the Play Store app first; if no activity resolves that package, the same URL
            // is opened with a plain view intent that any handler, such as a browser, may take.
            val playStoreUrl = "https://play.google.com/store/apps/details?id=${activity.packageName}"
            val playStoreIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(playStoreUrl)
                setPackage("com.android.vending")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            if (playStoreIntent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(playStoreIntent)
            } else {
                activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(playStoreUrl)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to open Play Store: ${e.message}")
        }
    }

    /**
     * Only the Hidden dialog state leaves the rating prompt free to show; every other state blocks
     * it.
     */
    private fun isRatingBlockedByDialog(dialogState: DialogState): Boolean {
        return when (dialogState) {
            is DialogState.Hidden -> false
            else -> true
        }
    }
}
