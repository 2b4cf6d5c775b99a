/*
 * A reward item is claimed, available with action text, or locked behind a day label.
 */
package com.telmevik.lagomvpn.promo.component

sealed interface RaffleRewardItemState {
    data object Claimed : RaffleRewardItemState
    data class Available(val actionText: String = "Забрать") : RaffleRewardItemState
    data class Locked(val dayLabel: String) : RaffleRewardItemState
}
