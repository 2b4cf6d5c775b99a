/*
 * Maps every throwable, whatever its type, to the same common error title and description string
 * resources.
 */
package com.telmevik.lagomvpn.mvvm

import com.telmevik.lagomvpn.util.ui.ErrorInfo

object DefaultErrorConverter : ErrorConverter {
    override fun convert(throwable: Throwable): ErrorInfo {
        val (titleRes, messageRes) = R.string.common_error_title to R.string.common_error_description

        return ErrorInfo(titleRes, messageRes)
    }
}
