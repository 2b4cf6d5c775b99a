/*
 * Polls the repository for an invoice's payment status until it is paid or cancelled, or until 20
 * seconds pass, pausing 5 seconds between attempts. Every retry passes the start time from the
 * first call, so the deadline counts from that call. Repository failures and any unpaid status
 * other than "cancelled" are retried.
 */
package feature.payment.domain.usecases

import feature.payment.data.PaymentRepository
import feature.payment.data.model.PaymentStatusResponse
import kotlinx.coroutines.delay

class CheckPaymentStatusUseCase(
    private val repository: PaymentRepository,
) {

    suspend operator fun invoke(invoiceId: String): Result<PaymentStatusResponse> {
        return waitForResult(invoiceId)
    }

    private suspend fun waitForResult(
        invoiceId: String,
        time: Long = System.currentTimeMillis(),
        limit: Long = 20_000L,
    ): Result<PaymentStatusResponse> {
        // Time is checked only before a request. With instant responses, requests go out at about
        // 0, 5, 10 and 15 s, and the check at about 20 s returns the timeout.
        if (System.currentTimeMillis() - time >= limit) return Result.failure(PaymentTimeoutException())

        return repository.getPaymentStatus(invoiceId).fold(
            onSuccess = { response ->
                when {
                    // isPaid is checked before the status, so a paid response succeeds even if its
                    // status is "cancelled".
                    response.isPaid -> Result.success(response)
                    response.status == ERROR_STATUS -> Result.failure(PaymentFailedException())
                    response.status == PENDING -> {
                        delay(DELAY)
                        // Each retry is a nested suspend call, so the depth stays near limit
                        // divided by DELAY.
                        waitForResult(invoiceId, time, limit)
                    }

                    else -> {
                        // Unknown statuses are retried the same way as "pending" until the
                        // deadline.
                        delay(DELAY)
                        waitForResult(invoiceId, time, limit)
                    }
                }
            },
            onFailure = {
                delay(DELAY)
                waitForResult(invoiceId, time, limit)
            },
        )
    }

    class PaymentTimeoutException : Exception("Превышено время ожидания оплаты")
    class PaymentFailedException : Exception("При оплате произошла ошибка")
    companion object {

        private const val DELAY = 5000L
        private const val PENDING = "pending"
        private const val ERROR_STATUS = "cancelled"
    }
}
