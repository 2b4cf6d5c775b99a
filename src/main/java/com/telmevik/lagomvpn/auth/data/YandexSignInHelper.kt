/*
 * Builds a Yandex auth SDK with options from the given context and reads the access token from its
 * sign-in result.
 */
package com.telmevik.lagomvpn.auth.data

import android.content.Context
import com.yandex.authsdk.YandexAuthOptions
import com.yandex.authsdk.YandexAuthResult
import com.yandex.authsdk.YandexAuthSdk

object YandexSignInHelper {
    fun createSdk(context: Context): YandexAuthSdk {
        return YandexAuthSdk.create(
            YandexAuthOptions(context),
        )
    }

    fun extractAccessToken(result: YandexAuthResult): String? {
        // Only a Success result yields a token; every other result type gives null.
        return when (result) {
            is YandexAuthResult.Success -> result.token.value
            else -> null
        }
    }
}
