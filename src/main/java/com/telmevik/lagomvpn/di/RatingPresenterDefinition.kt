/*
 * Builds a RatingPresenterFactory for Koin from the rating bottom sheet use case and the
 * feedback-sending use case, both looked up in the current scope.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.main.RatingPresenterFactory
import com.telmevik.lagomvpn.main.domain.usecases.RatingBottomSheetUseCase
import com.telmevik.lagomvpn.main.domain.usecases.SendUserFeedbackUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val RatingPresenterDefinition: Scope.(ParametersHolder) -> Any = {
    RatingPresenterFactory(
        get<RatingBottomSheetUseCase>(),
        get<SendUserFeedbackUseCase>()
    )
}
