/*
 * Declares one call per giveaway screen or button event, so screens report raffle analytics
 * without building events themselves.
 */
package com.telmevik.lagomvpn.promo.usecases

interface RaffleMetricsUseCase {
    fun promoFullscreenAppear()
    fun giveawayFullscreenClose()
    fun giveawayFullscreenButtonTap()
    fun giveawayPageAppear(tarif: String, sub: String)
    fun giveawayPageClose()
    fun giveawayOnboardButtonTap()
    fun giveawayOnboardAppear()
    fun giveawayGiftGuarantee()
    fun giveawayTaskBuyProAppear()
    /**
     * Takes enums rather than strings, so only the listed states and task kinds can be reported.
     */
    fun giveawayTaskButtonTap(status: GiveawayTaskButtonStatus, task: GiveawayTaskType)
    fun giveawayRulesAppear()
    fun giveawayRulesButtonTap()
    fun giveawayDetailsButtonTap()
    fun giveawayEndscreenAppear()
}
