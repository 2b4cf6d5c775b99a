package com.telmevik.lagomvpn.varioqub

/**
 * Builds an Experiment for an enum of variants by matching the remote string against each
 * constant's raw value.
 */
inline fun <reified V> enumExperiment(
    flag: String,
    default: V
): Experiment<V> where V : Enum<V>, V : Variant {
    // Unmatched strings fall back to default; for DayTrial, "1_day" gives OneDay.
    val table = enumValues<V>().associateBy { it.raw }
    val defaultRaw = default.raw
    return Experiment(
        flag   = flag,
        default = defaultRaw
    ) { raw ->
        table[raw] ?: default
    }
}
