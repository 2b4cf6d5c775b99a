/*
 * Sends a user feedback message by passing it unchanged to the report use case and returning that
 * call's CallResult directly.
 */
package com.telmevik.lagomvpn.main.domain.usecases

import com.telmevik.lagomvpn.reports.domain.usecases.SendReportUseCase
import com.telmevik.lagomvpn.util.network.CallResult

class SendUserFeedbackUseCaseImpl(
    private val sendReportUseCase: SendReportUseCase,
) : SendUserFeedbackUseCase {

    override suspend operator fun invoke(
        message: String,
    ): CallResult<Unit> = sendReportUseCase(
        message = message
    )
}
