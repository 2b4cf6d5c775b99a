/*
 * The three ways billing UI can be in: loading, native, or an Adapty paywall.
 */
package com.telmevik.lagomvpn.billing

internal enum class BillingPresentation {
    LOADING,
    NATIVE,
    ADAPTY,
}
