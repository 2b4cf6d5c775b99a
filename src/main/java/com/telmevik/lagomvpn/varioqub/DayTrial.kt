package com.telmevik.lagomvpn.varioqub

/**
 * Two day-trial variants, matched by their raw strings.
 */
enum class DayTrial(override val raw: String) : Variant {
    Current("0_current"),
    OneDay("1_day")
}
