/*
 * Holds one FAQ entry as a question Int and an answer Int.
 */
package com.telmevik.lagomvpn.profile.components

data class FaqUiItem(
    val question: Int,
    val answer: Int
)
