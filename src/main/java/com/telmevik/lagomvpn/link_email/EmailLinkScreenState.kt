/*
 * Names the two steps of the email link flow, held in EmailLinkViewState.screenState.
 */
package com.telmevik.lagomvpn.link_email

enum class EmailLinkScreenState {
    EMAIL_INPUT,
    CODE_INPUT
}
