/*
 * Looks up the cached subscription id and forwards cancel and resume requests to CancelService. If
 * no subscription is cached, both return an error without any network call. updateLocalRenewStatus
 * only writes the local flag and is not tied to either remote result.
 */
package com.telmevik.lagomvpn.cancelsubscription.data

import com.telmevik.lagomvpn.cancelsubscription.domain.CancelService
import com.telmevik.lagomvpn.cancelsubscription.domain.CancelSubscriptionRepository
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.util.network.CallResult

class CancelSubscriptionRepositoryImpl(
    private val cancelService: CancelService,
    private val vpnConfigRepository: VpnConfigRepository,
) : CancelSubscriptionRepository {
    override suspend fun cancelSubscription(): CallResult<Unit> {
        val id = currentSubscriptionId()
            ?: return CallResult.Error(IllegalStateException("No subscription found"))
        return cancelService.cancelSubscription(id)
    }

    override suspend fun resumeSubscription(): CallResult<Unit> {
        val id = currentSubscriptionId()
            ?: return CallResult.Error(IllegalStateException("No subscription found"))
        return cancelService.resumeSubscription(id)
    }

    override suspend fun updateLocalRenewStatus(renew: Boolean) {
        vpnConfigRepository.updateRenewStatus(renew)
    }

    /**
     * Reads the flow's current value rather than collecting it, so it sees only what is cached at
     * call time. A null info or a null subscription yields null.
     */
    private fun currentSubscriptionId(): String? {
        return vpnConfigRepository.subscriptionInfoFlow.value?.subscription?.id
    }
}
