/*
 * One-shot signals from the view model: show an optional error, or finish.
 */
package com.telmevik.lagomvpn.reports.feedback

import com.telmevik.lagomvpn.util.ui.ErrorInfo

sealed class FeedbackEvent {
    data class ShowError(val errorInfo: ErrorInfo?): FeedbackEvent()
    data object Finish: FeedbackEvent()
}
