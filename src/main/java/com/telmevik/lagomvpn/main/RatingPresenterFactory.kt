/*
 * Keeps the rating and feedback use cases and builds a RatingPresenter around them, adding a
 * coroutine scope and state accessors supplied by the caller.
 */
package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.main.domain.usecases.RatingBottomSheetUseCase
import com.telmevik.lagomvpn.main.domain.usecases.SendUserFeedbackUseCase

import kotlinx.coroutines.CoroutineScope

class RatingPresenterFactory(
    private val ratingBottomSheetUseCase: RatingBottomSheetUseCase,
    private val sendUserFeedbackUseCase: SendUserFeedbackUseCase
) {
    /**
     * Each call returns a new presenter; the lambdas let it read the latest DialogState and
     * MainState and apply updates as old-to-new MainState functions.
     */
    fun create(
        scope: CoroutineScope,
        currentDialogState: () -> DialogState,
        currentState: () -> MainState,
        updateState: ((MainState) -> MainState) -> Unit
    ) = RatingPresenter(
        scope = scope,
        ratingBottomSheetUseCase = ratingBottomSheetUseCase,
        sendUserFeedbackUseCase = sendUserFeedbackUseCase,
        currentDialogState = currentDialogState,
        currentState = currentState,
        updateState = updateState
    )
}
