/*
 * Immutable pair of recipient address and prefilled support email body.
 */
package com.telmevik.lagomvpn.support.usecase

data class SupportEmailDraft(
    val address: String,
    val body: String,
)
