/*
 * Builds the fields shared by every event from the user held in VpnConfigRepository, both as a
 * live id stream and as a one-off snapshot.
 */
package com.telmevik.lagomvpn.analytics.domain.repository

import com.telmevik.lagomvpn.analytics.domain.model.CommonEventInfo
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class CommonInfoProvider(
    private val vpnConfigRepository: VpnConfigRepository,
) {

    /**
     * Emits an empty string whenever no user is set.
     */
    val userIdFlow: Flow<String> = vpnConfigRepository.userFlow.map { it?.id.orEmpty() }


    /**
     * Reads the user at call time and gives an empty id when none is set, and userLogin is always
     * null.
     */
    fun getCommonInfo(): CommonEventInfo = CommonEventInfo(
        userLogin = null,
        deviceModel = DeviceInfo.deviceModel,
        id = vpnConfigRepository.userFlow.value?.id.orEmpty(),
        deviceOs = "Android",
    )

}
