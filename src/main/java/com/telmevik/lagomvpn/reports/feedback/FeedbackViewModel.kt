/*
 * Drives the feedback screen. Text edits and resets go into FeedbackState. A send sets isLoading,
 * calls the report use case in viewModelScope, then emits a one-off Finish or ShowError event and
 * clears isLoading.
 */
package com.telmevik.lagomvpn.reports.feedback

import androidx.lifecycle.viewModelScope
import com.telmevik.lagomvpn.mvvm.BaseViewModel
import com.telmevik.lagomvpn.reports.domain.usecases.SendReportUseCase
import com.telmevik.lagomvpn.util.network.CallResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class FeedbackViewModel(private val sendReportUseCase: SendReportUseCase) :
    BaseViewModel<FeedbackState>(FeedbackState()) {
    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, so the screen
     * must collect events while it is active.
     */
    private val _events = MutableSharedFlow<FeedbackEvent>()
    val events: SharedFlow<FeedbackEvent> = _events.asSharedFlow()

    fun onSendClick(text: String) = updateState { copy(isLoading = true) }.apply {
        viewModelScope.launch {
            val callResult = sendReportUseCase(text)
            if (callResult is CallResult.Success) {
                _events.emit(FeedbackEvent.Finish)
            }
            if (callResult is CallResult.Error) {
                _events.emit(FeedbackEvent.ShowError(errorConverter.convert(callResult.error)))
            }
            // Runs after both result checks, so the loading flag is cleared whatever result type
            // the use case returned.
            updateState { copy(isLoading = false) }
        }
    }

    fun onTextChanged(text: String) = updateState { copy(text = text) }

    fun clearState()= updateState { FeedbackState() }

}
