/*
 * Holds three finished clause strings (overall period, winners deadline, prize deadline) that
 * RaffleSchedule builds and the rules screen shows.
 */
package com.telmevik.lagomvpn.promo

data class RaffleRulesDates(
    val generalPeriodClause: String,
    val winnersClause: String,
    val prizesClause: String,
)
