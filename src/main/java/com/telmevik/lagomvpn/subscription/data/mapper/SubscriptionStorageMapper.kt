/*
 * Converts subscription data between the domain models and the database entities. A
 * SubscriptionInfo is flattened into one SubscriptionEntity row that holds both its subscription
 * and tariff fields. Reading back splits that row into a Subscription and a Tariff through two
 * separate functions, so rebuilding the whole pair needs both calls on the same entity. Servers
 * map to a row of their own.
 */
package com.telmevik.lagomvpn.subscription.data.mapper

import com.telmevik.lagomvpn.data.db.entity.ServerEntity
import com.telmevik.lagomvpn.data.db.entity.SubscriptionEntity
import com.telmevik.lagomvpn.subscription.domain.Subscription
import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo
import com.telmevik.lagomvpn.subscription.domain.Tariff
import com.telmevik.lagomvpn.vpn_gate.model.Server

/**
 * The row's id is the subscription id, while the tariff keeps its own id in tariffId, so both ids
 * survive the round trip.
 */
internal fun SubscriptionInfo.toEntity(): SubscriptionEntity = SubscriptionEntity(
    id = this.subscription.id,
    monthlyDataLimit = this.subscription.monthlyDataLimit,
    dataUsage = this.subscription.dataUsage,
    expiresOn = this.subscription.expiresOn,
    isExpired = this.subscription.isExpired,
    renew = this.subscription.renew,
    isGracePeriod = this.subscription.isGracePeriod,
    tariffId = this.tariff.id,
    tariffName = this.tariff.name,
    tariffDescription = this.tariff.description,
    isPaid = this.tariff.isPaid,
    isPro = this.tariff.isPro,
    isActive = this.tariff.isActive
)

internal fun SubscriptionEntity.toDomainModel(): Subscription {
    return Subscription(
        id = this.id,
        monthlyDataLimit = this.monthlyDataLimit,
        dataUsage = this.dataUsage,
        expiresOn = this.expiresOn,
        isExpired = this.isExpired,
        renew = this.renew,
        isGracePeriod = this.isGracePeriod
    )
}


/**
 * Reads only the tariff columns, and takes the tariff id from tariffId rather than from the row
 * id.
 */
internal fun SubscriptionEntity.toTariffModel(): Tariff {
    return Tariff(
        id = this.tariffId,
        name = this.tariffName,
        description = this.tariffDescription,
        isPaid = this.isPaid,
        isPro = this.isPro,
        isActive = this.isActive
    )
}

/**
 * One server row: the config JSON, the remarks (blank when absent) and the access tier by name, as
 * VpnConfigRepositoryImpl reads them back.
 */
internal fun Server.toEntity(): ServerEntity = ServerEntity(
    id = id,
    configJson = config.fullConfigJson,
    remarks = config.remarks.orEmpty(),
    access = config.access.name,
)
