package com.telmevik.lagomvpn.promo.data

/**
 * True when the user has any earned participation in the raffle (a coin,
 * ticket, progressed or unlocked guaranteed reward, claimed streak day, or
 * task that is no longer available).
 */
fun RaffleStateResponse.hasParticipation(): Boolean {
    if (user.coins > 0) return true
    if (user.tickets.hasAnyTickets()) return true
    if (user.guaranteed.any { it.progress > 0 || it.unlocked }) return true
    if (streak.days.any { it.status == StreakDayStatus.CLAIMED }) return true
    // Any task status other than AVAILABLE counts, even one not listed here.
    if (tasks.any { it.status != TaskStatus.AVAILABLE }) return true
    return false
}

/**
 * Zero or negative counts in all three prizes mean no tickets.
 */
private fun RaffleTickets.hasAnyTickets(): Boolean =
    prize100k > 0 || prize1Year > 0 || prize1Month > 0

fun RaffleCatalogEntry.isActive(): Boolean = status == RaffleStatus.ACTIVE

/**
 * DRAWING also counts as over, not only FINISHED.
 */
fun RaffleStateResponse.isRaffleOver(): Boolean =
    raffle.status == RaffleStatus.DRAWING || raffle.status == RaffleStatus.FINISHED
