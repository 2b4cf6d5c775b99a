/*
 * Sealed interface, so its implementers must be in this module and package; each one supplies a
 * raw key.
 */
package com.telmevik.lagomvpn.varioqub

sealed interface Variant {
    val raw: String
}
