/*
 * Serializable server access tier, free or pro, with a lowercase value string for each entry.
 */
package com.telmevik.lagomvpn.vpn_gate

import kotlinx.serialization.Serializable

@Serializable
enum class ServerSubscriptionAccess(val value: String) {
    FREE("free"),
    PRO("pro")
}
