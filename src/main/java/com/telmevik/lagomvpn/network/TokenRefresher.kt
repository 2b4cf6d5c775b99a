/*
 * Supplies the Retrofit call that refreshes the access token, tagged with an idempotency key.
 */
package com.telmevik.lagomvpn.network

import com.telmevik.lagomvpn.data.AccessToken
import retrofit2.Call

interface TokenRefresher {
    fun refreshTokenCall(idempotencyKey: String): Call<AccessToken>
}
