/*
 * Declares a suspending tariff update that reports success or failure as a Result.
 */
package com.fenvimex.lagomvpn.billing.data

interface BillingRepository {
    suspend fun updateTariff(): Result<Unit>
}
