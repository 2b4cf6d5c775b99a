package com.telmevik.lagomvpn.promo

import com.telmevik.lagomvpn.promo.data.GuaranteedPrize
import com.telmevik.lagomvpn.promo.data.RaffleTickets
import com.telmevik.lagomvpn.promo.data.StreakDay
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskButtonStatus
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskType

/**
 * Состояние экрана Raffle.
 */
data class RaffleState(
    val isLoading: Boolean = false,
    val hasParticipated: Boolean = false,
    val isInfoBottomSheetVisible: Boolean = false,
    val hasProSubscription: Boolean = false,
    val isProPaidAfterRaffleStart: Boolean = false,
    val coins: Int? = null,
    val tickets: RaffleTickets? = null,
    val guaranteedPrize: GuaranteedPrize? = null,
    val referralLink: String? = null,
    val streakDays: List<StreakDay> = emptyList(),
    val taskButtonStatuses: Map<GiveawayTaskType, GiveawayTaskButtonStatus> = emptyMap(),
    val isRaffleFinished: Boolean = false,
    val isInitialLoad: Boolean = true
)
