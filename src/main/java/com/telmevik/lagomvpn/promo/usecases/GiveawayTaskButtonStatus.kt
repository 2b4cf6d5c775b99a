/*
 * Lists the button states of a giveaway task, each with the lowercase string sent in analytics.
 */
package com.telmevik.lagomvpn.promo.usecases

enum class GiveawayTaskButtonStatus(val value: String) {
    ACTIVE("active"),
    PROGRESS("progress"),
    SUCCESS("success")
}
