/*
 * Builds a ProfileState from a single SubscriptionInfo whose only varying inputs are the tariff's
 * paid and Pro flags and the subscription's renew flag. It then checks both derived flags for five
 * cases in one pass.
 */
package com.telmevik.lagomvpn.profile

import com.telmevik.lagomvpn.data.User
import com.telmevik.lagomvpn.subscription.domain.Subscription
import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo
import com.telmevik.lagomvpn.subscription.domain.Tariff
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules behind the settings rows: cancel for a renewing paid Pro, resume for a cancelled one. */
class ProfileStateTest {
    /**
     * Everything except the three flags is fixed, so a change in an expected flag can only come
     * from paid, pro or renew.
     */
    private fun state(paid: Boolean, pro: Boolean, renew: Boolean) = ProfileState(
        subscriptionInfo = SubscriptionInfo(
            User("u1"), Subscription("s1", 0, "2030-01-31T00:00:00Z", 0, false, renew), Tariff("t1", "PRO", isPaid = paid, isPro = pro),
        ),
    )

    @Test
    fun cancelAndResumeFollowThePaidProRenewFlag() {
        // The cases are paid Pro renewing, paid Pro not renewing, free Pro, paid non-Pro renewing,
        // and a default state with no subscription info. The last three must give false for both
        // flags.
        val cases = listOf(state(true, true, true), state(true, true, false), state(false, true, false), state(true, false, true), ProfileState())
        assertEquals(listOf(true, false, false, false, false), cases.map { it.canCancelSubscription })
        assertEquals(listOf(false, true, false, false, false), cases.map { it.isPaidProCancelled })
    }
}
