/*
 * Rating bottom sheet flags and feedback text, all defaulting to hidden or empty.
 */
package com.telmevik.lagomvpn.main

data class RatingBottomSheetState(
    val isVisible: Boolean = false,
    val feedbackVisible: Boolean = false,
    val feedbackText: String = "",
    val feedbackLoading: Boolean = false,
    val feedbackThanksVisible: Boolean = false,
)
