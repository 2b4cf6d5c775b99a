/*
 * Retrofit API for subscription info, pro locations and provisioning. These calls return bodies
 * directly rather than a Response, so a non-2xx reply is thrown as an HttpException instead of
 * being exposed as a status code.
 */
package com.telmevik.lagomvpn.subscription.data.repository

import com.telmevik.lagomvpn.subscription.data.model.ProLocationsResponse
import com.telmevik.lagomvpn.subscription.data.model.ProvisionRequest
import com.telmevik.lagomvpn.subscription.data.model.VpnConfigResponse
import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface VpnConfigService {
    @GET("/api/v1/applications/subscription-info")
    suspend fun getSubscriptionInfo(
        @Query("platform") platform: String = "ANDROID_APP"
    ): SubscriptionInfo

    @GET("/api/v1/applications/pro-locations")
    suspend fun getProLocations(): ProLocationsResponse

    @POST("/api/v1/applications/provision-xray-config")
    suspend fun provisionXrayConfig(): VpnConfigResponse

    /**
     * Returns Unit because only whether the POST succeeds matters, and Retrofit still throws on a
     * non-2xx status.
     */
    @POST("/api/v1/applications/provision-necessary-data")
    suspend fun provisionNecessaryData(
        @Body body: ProvisionRequest
    )
}
