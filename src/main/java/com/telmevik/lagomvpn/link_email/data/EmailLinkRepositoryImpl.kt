/*
 * Sends each email-change call through the Retrofit service and turns it into a CallResult.
 * executeRequest throws on a non-2xx status or a missing body, runCatching captures that, errors
 * other than cancellation are logged, and fold maps the outcome.
 */
package com.telmevik.lagomvpn.link_email.data

import android.util.Log
import com.telmevik.lagomvpn.auth.api.AuthRequests
import com.telmevik.lagomvpn.auth.api.AuthResponse
import com.telmevik.lagomvpn.util.network.CallResult
import java.util.concurrent.CancellationException
import retrofit2.HttpException
import retrofit2.Response

class EmailLinkRepositoryImpl(
    private val emailLinkService: EmailLinkService
) : EmailLinkRepository {
    override suspend fun changeEmailRequest(
        newEmail: String,
        platform: String
    ): CallResult<AuthResponse> {
        // runCatching also catches CancellationException, so both the logging and the fold below
        // must single it out.
        val result = runCatching {
            executeRequest { emailLinkService.changeEmailRequest(request = AuthRequests.changeEmailRequest(newEmail, platform)) }
        }
        result.exceptionOrNull()?.let { e ->
            if (e !is CancellationException) {
                // Only the class name and message are logged, not the stack trace, under a tag
                // shared by both calls.
                Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
            }
        }
        // Cancellation is rethrown so the coroutine stops; other failures become CallResult.Error
        return result.fold(
            onSuccess = { CallResult.Success(it) },
            onFailure = { e ->
                if (e is CancellationException) throw e
                CallResult.Error(e)
            }
        )
    }

    override suspend fun changeEmailVerify(code: String): CallResult<AuthResponse> {
        val result = runCatching {
            executeRequest { emailLinkService.changeEmailVerify(request = AuthRequests.changeEmailVerify(code)) }
        }
        result.exceptionOrNull()?.let { e ->
            if (e !is CancellationException) {
                Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
            }
        }
        return result.fold(
            onSuccess = { CallResult.Success(it) },
            onFailure = { e ->
                if (e is CancellationException) throw e
                CallResult.Error(e)
            }
        )
    }

    /**
     * It is inline so the suspend service call in the lambda runs in the caller's suspend context.
     * An HTTP 404, for example, becomes an HttpException and then CallResult.Error.
     */
    private inline fun <T> executeRequest(block: () -> Response<T>): T {
        val response = block()
        if (!response.isSuccessful) {
            throw HttpException(response)
        }
        // A 2xx reply with no body, such as a 204, is still treated as a failure.
        return response.body() ?: throw IllegalStateException("Empty response body")
    }
}
