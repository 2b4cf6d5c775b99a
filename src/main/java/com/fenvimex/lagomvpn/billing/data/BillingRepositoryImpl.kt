/*
 * Moves the stored subscription to the free tariff by reading its id from the database, calling
 * the billing service, then polling the returned background task.
 */
package com.fenvimex.lagomvpn.billing.data

import com.telmevik.lagomvpn.data.db.AppDatabase
import com.telmevik.lagomvpn.network.backgroundtask.BackgroundTaskApi
import com.telmevik.lagomvpn.network.backgroundtask.pollBackgroundTask

class BillingRepositoryImpl(
    private val billingService: BillingService,
    private val backgroundTaskApi: BackgroundTaskApi,
    private val appDatabase: AppDatabase,
) : BillingRepository {
    override suspend fun updateTariff(): Result<Unit> =
        runCatching {
            val subId =
                appDatabase
                    .subscriptionDao()
                    .get()
                    ?.id ?: error("No subscription found")
            val accepted = billingService.changeToFreeTariff(subId, "ANDROID_APP", true)
            backgroundTaskApi.pollBackgroundTask(accepted.taskId)
        }
}
