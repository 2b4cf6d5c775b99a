/*
 * Bundles an error's title and description ints with two boolean display flags.
 */
package com.telmevik.lagomvpn.util.ui

data class ErrorInfo(
    val title: Int,
    val description: Int,
    val isSecondDialog: Boolean = false,
    val canReport: Boolean = false,
) {
    companion object {
        /**
         * Zero title and description, both flags false.
         */
        fun empty() = ErrorInfo(0, 0)
    }
}
