/*
 * Cancels or resumes renewal in two steps. The CancelApi call returns a taskId, and
 * pollBackgroundTask then waits on that task, so polling cannot start until the request succeeds.
 * Every exception except coroutine cancellation is logged and becomes CallResult.Error. On
 * success, whatever the poll returned is discarded and the result is Success(Unit).
 */
package com.telmevik.lagomvpn.cancelsubscription.data

import android.util.Log
import com.telmevik.lagomvpn.cancelsubscription.domain.CancelRequestBody
import com.telmevik.lagomvpn.cancelsubscription.domain.CancelService
import com.telmevik.lagomvpn.network.backgroundtask.BackgroundTaskApi
import com.telmevik.lagomvpn.network.backgroundtask.pollBackgroundTask
import com.telmevik.lagomvpn.util.network.CallResult
import java.util.concurrent.CancellationException

class CancelServiceImpl(
    private val cancelApi: CancelApi,
    private val backgroundTaskApi: BackgroundTaskApi,
) : CancelService {
    override suspend fun cancelSubscription(subscriptionId: String): CallResult<Unit> {
        // Any? holds the poll's value only long enough to tell success from failure before it is
        // mapped to Unit.
        val result: CallResult<Any?> = try {
            val taskId = cancelApi.cancelRenewal(subscriptionId = subscriptionId).taskId
            CallResult.Success(backgroundTaskApi.pollBackgroundTask(taskId = taskId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
            CallResult.Error(e)
        }
        // Only the success value is replaced; errors and loading pass through unchanged.
        return when (result) {
            is CallResult.Success -> CallResult.Success(Unit)
            is CallResult.Error, is CallResult.Loading -> @Suppress("UNCHECKED_CAST") (result as CallResult<Unit>)
        }
    }

    override suspend fun resumeSubscription(subscriptionId: String): CallResult<Unit> {
        val result: CallResult<Any?> = try {
            // The resume request sends a default-constructed CancelRequestBody as its POST body.
            val taskId = cancelApi.resumeRenewal(
                subscriptionId = subscriptionId,
                body = CancelRequestBody(),
            ).taskId
            CallResult.Success(backgroundTaskApi.pollBackgroundTask(taskId = taskId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
            CallResult.Error(e)
        }
        // Only the success value is replaced; errors and loading pass through unchanged.
        return when (result) {
            is CallResult.Success -> CallResult.Success(Unit)
            is CallResult.Error, is CallResult.Loading -> @Suppress("UNCHECKED_CAST") (result as CallResult<Unit>)
        }
    }
}
