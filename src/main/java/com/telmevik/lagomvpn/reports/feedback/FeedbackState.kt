/*
 * Immutable form state for the feedback sheet.
 */
package com.telmevik.lagomvpn.reports.feedback

data class FeedbackState(
    val text: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null
) {
    /**
     * Enabled only when there is text and no send is in progress.
     */
    val isSendButtonEnabled = text.isNotEmpty() && !isLoading
}
