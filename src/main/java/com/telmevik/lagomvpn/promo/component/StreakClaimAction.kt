/*
 * A click action that passes the reward's visit date to the claim callback and does nothing when
 * that date is null.
 */
package com.telmevik.lagomvpn.promo.component

internal class StreakClaimAction(
    private val onStreakClaimClick: (String) -> Unit,
    private val rewardItem: RaffleDailyRewardUi,
) : () -> Unit {
    override fun invoke() {
        rewardItem.visitDate?.let(onStreakClaimClick)
    }
}
