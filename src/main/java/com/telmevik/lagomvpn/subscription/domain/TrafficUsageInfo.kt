package com.telmevik.lagomvpn.subscription.domain

/**
 * Example: allTrafficGB 10.0 and usedTrafficGB 7.36 give remainTrafficGB 2.6; overuse gives 0.0.
 */
data class TrafficUsageInfo(
    val usedTrafficGB: Double = 0.0,
    val allTrafficGB: Double = 0.0
) {

    // Remaining traffic, never negative, rounded to one decimal place
    val remainTrafficGB: Double
        get() =
            Math.rint(
                (allTrafficGB - usedTrafficGB)
                    .coerceAtLeast(0.0) * 10
            ) / 10.0
}
