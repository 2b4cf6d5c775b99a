/*
 * Drives a screen that cancels or resumes a subscription, keeping all UI data in the BaseViewModel
 * state through updateState. On creation it mirrors the subscription info flow into the renewal
 * date and tariff name. Cancelling first reports any typed feedback, then calls the repository and
 * on success turns the local renew flag off. Resuming sends no feedback and turns the flag on.
 */
package com.telmevik.lagomvpn.cancelsubscription.presentation

import androidx.lifecycle.viewModelScope
import com.telmevik.lagomvpn.cancelsubscription.domain.CancelSubscriptionRepository
import com.telmevik.lagomvpn.extensions.toDdMmYyyy
import com.telmevik.lagomvpn.mvvm.BaseViewModel
import com.telmevik.lagomvpn.reports.domain.usecases.SendReportUseCase
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.util.network.CallResult
import kotlinx.coroutines.launch

/**
 * ViewModel for the CancelSubscription feature.
 * Handles subscription cancellation and resume logic.
 */
class CancelSubscriptionViewModel(
    private val repository: CancelSubscriptionRepository,
    private val sendReportUseCase: SendReportUseCase,
    private val vpnConfigRepository: VpnConfigRepository
) : BaseViewModel<CancelSubscriptionState>(CancelSubscriptionState()) {

    init {
        viewModelScope.launch {
            // Collects for the life of viewModelScope; a null info or missing field writes empty
            // strings instead of keeping earlier values.
            vpnConfigRepository.subscriptionInfoFlow.collect { info ->
                updateState {
                    it.copy(
                        renewalDate = info?.subscription?.expiresOn?.toDdMmYyyy() ?: "",
                        unsubscribeTariff = info?.tariff?.name ?: ""
                    )
                }
            }
        }
    }

    fun cancelSubscription() {
        viewModelScope.launch {
            // Clearing error and isSuccess first keeps an earlier attempt's result from showing
            // during this one.
            updateState { it.copy(isLoading = true, error = null, isSuccess = false) }
            // Feedback goes out before the cancel request, so it is reported even if cancellation
            // then fails.
            sendFeedbackIfNeeded()
            when (val result = repository.cancelSubscription()) {
                is CallResult.Success -> {
                    repository.updateLocalRenewStatus(false)
                    // Feedback is cleared only on success, so a failed attempt keeps the typed
                    // text for a retry.
                    updateState { it.copy(isLoading = false, isSuccess = true, feedbackText = "") }
                }
                is CallResult.Error -> updateState { it.copy(isLoading = false, error = result.message ?: "Unknown error") }
                is CallResult.Loading -> updateState { it.copy(isLoading = true) }
            }
        }
    }

    fun onFeedbackTextChanged(text: String) {
        updateState { it.copy(feedbackText = text) }
    }

    fun clearFeedbackText() {
        updateState { it.copy(feedbackText = "") }
    }

    fun resumeSubscription() {
        viewModelScope.launch {
            updateState { it.copy(isLoading = true, error = null, isResumeSuccess = false) }
            // Unlike cancelling, this leaves feedbackText untouched.
            when (val result = repository.resumeSubscription()) {
                is CallResult.Success -> {
                    repository.updateLocalRenewStatus(true)
                    updateState { it.copy(isLoading = false, isResumeSuccess = true) }
                }
                is CallResult.Error -> updateState { it.copy(isLoading = false, error = result.message ?: "Unknown error") }
                is CallResult.Loading -> updateState { it.copy(isLoading = true) }
            }
        }
    }

    private suspend fun sendFeedbackIfNeeded() {
        // Whitespace-only text counts as empty; "too slow " is sent as
        // "[cancel_subscription_feedback] too slow".
        val feedbackText = currentViewState.feedbackText.trim()
        if (feedbackText.isEmpty()) return
        sendReportUseCase("$CANCEL_SUBSCRIPTION_FEEDBACK_PREFIX $feedbackText")
    }

    private companion object {
        const val CANCEL_SUBSCRIPTION_FEEDBACK_PREFIX = "[cancel_subscription_feedback]"
    }
}
