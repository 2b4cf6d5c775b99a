/*
 * Navigation requests the common activity consumes; both raffle events carry a nullable slug.
 */
package com.telmevik.lagomvpn.common

sealed interface CommonActivityEvent {
    class OpenSubscriptionPromo: CommonActivityEvent
    data class OpenRaffle(val slug: String?): CommonActivityEvent
    data class OpenRaffleFinished(val slug: String?): CommonActivityEvent
}
