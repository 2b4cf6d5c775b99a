/*
 * Bundles the subscription, server list, selected server and traffic usage. isStale defaults to
 * false, and isExpired reads through to the nested subscription.
 */
package com.telmevik.lagomvpn.subscription.domain

import com.telmevik.lagomvpn.vpn_gate.model.Server

data class LoadConfigsResult(
    val subscription: SubscriptionInfo,
    val serversList: List<Server>,
    val currentServer: Server?,
    val trafficUsageInfo: TrafficUsageInfo,
    val isStale: Boolean = false
) {
    val isExpired: Boolean get() = subscription.subscription.isExpired
}
