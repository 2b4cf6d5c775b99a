/*
 * Closed set of three snack kinds that callers can match exhaustively.
 */
package com.telmevik.lagomvpn.uikit

enum class SnackType {
    Success,
    NeedEmail,
    KeepPro
}
