/*
 * Contract for sending a user's feedback message, returning a result with no data.
 */
package com.telmevik.lagomvpn.main.domain.usecases

import com.telmevik.lagomvpn.util.network.CallResult

interface SendUserFeedbackUseCase {
    suspend operator fun invoke(message: String): CallResult<Unit>
}
