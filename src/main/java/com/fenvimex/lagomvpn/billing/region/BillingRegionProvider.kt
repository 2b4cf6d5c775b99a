/*
 * Exposes a nullable RU-region flag as a StateFlow, plus a suspend refresh that also returns a
 * nullable Boolean.
 */
package com.fenvimex.lagomvpn.billing.region

import kotlinx.coroutines.flow.StateFlow

interface BillingRegionProvider {
    val isRuRegion: StateFlow<Boolean?>
    suspend fun refreshIsRuRegion(): Boolean?
}
