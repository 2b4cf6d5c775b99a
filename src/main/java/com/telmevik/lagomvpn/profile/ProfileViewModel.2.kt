package com.telmevik.lagomvpn.profile

import com.telmevik.lagomvpn.subscription.domain.TrafficUsageInfo
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.ConfigsMapper

private fun profileInitialState(
    isAuthorized: Boolean,
    vpnConfigRepository: VpnConfigRepository
): ProfileState {
        // Reads the cached value once. A null subscription means no data yet, so the state starts
        // loading with empty traffic usage.
        val sub = vpnConfigRepository.subscriptionInfoFlow.value

            return ProfileState(
                user = sub?.user,
            subscriptionInfo = sub,
            trafficUsage = sub?.subscription?.let {
                ConfigsMapper.toTrafficUsageInfo(it)
            } ?: TrafficUsageInfo(),

            isLoading = sub == null,
            isAuthorized = isAuthorized
        )
    }
