/*
 * Lists giveaway task kinds; each value string goes into the task button tap event.
 */
package com.telmevik.lagomvpn.promo.usecases

enum class GiveawayTaskType(val value: String) {
    EVERYDAY("everyday"),
    BUY_PRO("buypro"),
    REVIEW("review"),
    PUSH("push"),
    INVITE("invite"),
    SUBSCRIBE("subscribe")
}
