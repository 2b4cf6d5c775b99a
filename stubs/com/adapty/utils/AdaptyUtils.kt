// Stand-in for the Adapty SDK's result, callback, log level and file types (see com.adapty.Adapty).
package com.adapty.utils

import com.adapty.errors.AdaptyError

sealed class AdaptyResult<out T> {
    class Success<T>(val value: T) : AdaptyResult<T>()
    class Error(val error: AdaptyError) : AdaptyResult<Nothing>()
}

fun interface ErrorCallback {
    fun onResult(error: AdaptyError?)
}

/**
 * Only ERROR here; the SDK has more levels.
 */
enum class AdaptyLogLevel { ERROR }

class FileLocation private constructor(val assetPath: String) {
    companion object {
        fun fromAsset(path: String): FileLocation = FileLocation(path)
    }
}
