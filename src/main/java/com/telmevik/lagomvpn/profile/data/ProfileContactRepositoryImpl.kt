/*
 * Sends the Telegram-binding generate POST through ProfileContactService and turns the outcome
 * into a CallResult. executeRequest unwraps a successful Retrofit response body or throws.
 * bindTelegramGenerate catches that throw, logs failures other than cancellation, and rethrows
 * cancellation instead of wrapping it.
 */
package com.telmevik.lagomvpn.profile.data

import android.util.Log
import com.telmevik.lagomvpn.auth.api.AuthRequests
import com.telmevik.lagomvpn.auth.api.AuthResponse
import com.telmevik.lagomvpn.util.network.CallResult
import java.util.concurrent.CancellationException
import retrofit2.HttpException
import retrofit2.Response

class ProfileContactRepositoryImpl(
    private val profileContactService: ProfileContactService
) : ProfileContactRepository {

    override suspend fun bindTelegramGenerate(platform: String): CallResult<AuthResponse> {
        val result = runCatching {
            executeRequest {
                profileContactService.bindTelegramGenerate(
                    AuthRequests.bindTelegramGenerate(platform)
                )
            }
        }
        // Failures other than cancellation are logged; cancellation is rethrown below
        result.exceptionOrNull()?.let { e ->
            if (e !is CancellationException) {
                Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
            }
        }
        val error = result.exceptionOrNull()
        return if (error == null) {
            CallResult.Success(result.getOrThrow())
        } else {
            // Rethrowing lets coroutine cancellation keep propagating; wrapping it in
            // CallResult.Error would let a cancelled caller carry on.
            if (error is CancellationException) throw error
            CallResult.Error(error)
        }
    }

    private inline fun <T> executeRequest(block: () -> Response<T>): T {
        val response = block()
        if (response.isSuccessful) {
            // A successful response with a null body becomes an IllegalStateException, so Success
            // never holds null.
            return response.body()
                ?: throw IllegalStateException("Empty response body")
        }
        // Non-2xx statuses throw an HttpException carrying the response, which runCatching turns
        // into an Error.
        throw HttpException(response)
    }
}
