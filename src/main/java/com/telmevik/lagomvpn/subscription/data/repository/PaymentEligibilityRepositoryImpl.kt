/*
 * Turns the payment-eligibility HTTP call into an EligibilityDecision, running on the IO
 * dispatcher. A successful reply maps to Eligible, or to NotEligible with the server's reason. A
 * 401 or 403 maps to Unauthorized and a 404 to NotFound. A missing body, any other status or a
 * thrown exception becomes TransientError, while cancellation is rethrown.
 */
package com.telmevik.lagomvpn.subscription.data.repository

import com.telmevik.lagomvpn.subscription.domain.EligibilityDecision
import com.telmevik.lagomvpn.subscription.domain.PaymentEligibilityRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaymentEligibilityRepositoryImpl(
    private val service: PaymentEligibilityService
) : PaymentEligibilityRepository {

    override suspend fun check(): EligibilityDecision = withContext(Dispatchers.IO) {
        try {
            val response = service.getPaymentEligibility()
            when {
                response.isSuccessful -> {
                    val body = response.body()
                    // A 2xx with no body, such as a 204, carries no verdict, so it is treated like
                    // a failed call rather than a refusal.
                    if (body == null) {
                        EligibilityDecision.TransientError
                    } else if (body.eligible) {
                        EligibilityDecision.Eligible
                    } else {
                        EligibilityDecision.NotEligible(body.reason)
                    }
                }
                response.code() == 401 || response.code() == 403 ->
                    EligibilityDecision.Unauthorized
                response.code() == 404 ->
                    EligibilityDecision.NotFound
                else ->
                    EligibilityDecision.TransientError
            }
        } catch (e: CancellationException) {
            // Never swallow cancellation — structured concurrency requires it to propagate.
            throw e
        } catch (e: Exception) {
            // Network and parsing errors land here. The cancellation catch above must stay first,
            // or cancellation would turn into TransientError.
            EligibilityDecision.TransientError
        }
    }
}
