/*
 * Repository contract for cancelling, resuming and storing the local renew flag; unlike
 * CancelService, these calls take no subscription id.
 */
package com.telmevik.lagomvpn.cancelsubscription.domain

import com.telmevik.lagomvpn.util.network.CallResult

interface CancelSubscriptionRepository {

    suspend fun cancelSubscription(): CallResult<Unit>
    suspend fun resumeSubscription(): CallResult<Unit>
    suspend fun updateLocalRenewStatus(renew: Boolean)
}
