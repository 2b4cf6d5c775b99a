package com.telmevik.lagomvpn.mvvm

import com.telmevik.lagomvpn.util.ui.ErrorInfo

/**
 * Interface for converting errors (Throwable) into UI-ready ErrorInfo.
 */
fun interface ErrorConverter {
    /**
     * As a fun interface, it lets callers pass a lambda instead of an object.
     */
    fun convert(throwable: Throwable): ErrorInfo
}
