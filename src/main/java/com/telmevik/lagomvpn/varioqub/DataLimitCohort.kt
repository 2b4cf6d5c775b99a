package com.telmevik.lagomvpn.varioqub

/**
 * Three data-limit cohort variants, each matched by its raw string.
 */
enum class DataLimitCohort(override val raw: String) : Variant {
    Current("0_current"),
    FiveGb("1_5_gb"),
    ThreeDayTrial("2_3_days")
}
