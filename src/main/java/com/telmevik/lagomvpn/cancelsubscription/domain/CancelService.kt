/*
 * Suspending contract to cancel or resume a subscription by its id, each call reporting its
 * outcome as a CallResult<Unit>.
 */
package com.telmevik.lagomvpn.cancelsubscription.domain

import com.telmevik.lagomvpn.util.network.CallResult

interface CancelService {
    suspend fun cancelSubscription(subscriptionId: String): CallResult<Unit>
    suspend fun resumeSubscription(subscriptionId: String): CallResult<Unit>
}
