/*
 * Ranks dialog states so that a new dialog outranks the current one only when its class maps to a
 * strictly greater number. Lookup uses the runtime class, so data-class states rank alike whatever
 * their fields hold.
 */
package com.telmevik.lagomvpn.main

import kotlin.reflect.KClass

/**
 * Defines the priority of each DialogState.
 *
 * A dialog with a higher value outranks one with a lower value.
 */
object DialogPriority {

    fun getPriority(state: DialogState): Int {
        // Classes missing from the map rank 0, the same as Hidden.
        return priorityMap[state::class] ?: 0
    }

    fun isHigherPriority(newState: DialogState, currentState: DialogState): Boolean {
        // Equal ranks give false, e.g. BillingSheet (90) against another BillingSheet (90).
        return getPriority(newState) > getPriority(currentState)
    }

    private val priorityMap: Map<KClass<out DialogState>, Int> = mapOf(

        DialogState.TrialExpiredBilling::class to 100,

        DialogState.DayTrialActivated::class to 95,

        DialogState.BillingSheet::class to 90,

        DialogState.OutOfDataSheet::class to 80,
        DialogState.MonthTrafficSheet::class to 75,
        DialogState.ProAccessSheet::class to 70,

        DialogState.RatingSheet::class to 50,
        DialogState.FeedbackDialog::class to 45,
        DialogState.TrialPeriodInfo::class to 40,

        DialogState.ServersSheet::class to 30,

        DialogState.Hidden::class to 0,
    )
}
