/*
 * Renders the lazy-list row at an index from its reward data and wires the row's click to the
 * streak claim callback.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class RewardItemContent(
    private val items: List<RaffleDailyRewardUi>,
    private val onStreakClaimClick: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val rewardItem = items[index]
        // Keyed on both the callback and the item, so the same action object is reused across
        // recompositions, and a changed item or callback builds a new one.
        val onClick = remember(onStreakClaimClick, rewardItem) {
            StreakClaimAction(onStreakClaimClick, rewardItem)
        }

        RaffleRewardItem(
            amountText = rewardItem.amountText,
            state = rewardItem.state,
            onClick = onClick,
        )
    }
}
