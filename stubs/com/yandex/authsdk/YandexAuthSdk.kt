// Stand-in for the Yandex auth SDK 3.x (com.yandex.android:authsdk; the registry serves only 2.1.0, without this
// API). Sign-in services are not rebuilt: the contract answers at once, without opening any screen: Cancelled,
// unless a test has set YandexAuthSdk.result.
package com.yandex.authsdk

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class YandexAuthOptions(val context: Context)

class YandexAuthLoginOptions

class YandexAuthToken(val value: String)

sealed class YandexAuthResult {
    class Success(val token: YandexAuthToken) : YandexAuthResult()
    object Cancelled : YandexAuthResult()
}

class YandexAuthSdk private constructor(val options: YandexAuthOptions) {

    val contract = object : ActivityResultContract<YandexAuthLoginOptions, YandexAuthResult>() {
        override fun createIntent(context: Context, input: YandexAuthLoginOptions) = Intent()

        override fun parseResult(resultCode: Int, intent: Intent?): YandexAuthResult = YandexAuthResult.Cancelled

        // Never null, so the launcher never starts createIntent's empty intent and parseResult is
        // not reached.
        override fun getSynchronousResult(context: Context, input: YandexAuthLoginOptions) =
            SynchronousResult(result ?: YandexAuthResult.Cancelled)
    }

    companion object {
        /** The answer of the next sign-ins; only a test sets it. */
        @Volatile
        var result: YandexAuthResult? = null

        fun create(options: YandexAuthOptions) = YandexAuthSdk(options)
    }
}
