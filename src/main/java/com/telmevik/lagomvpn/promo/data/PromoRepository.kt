/*
 * Contract for loading the banner, with the outcome wrapped in a CallResult.
 */
package com.telmevik.lagomvpn.promo.data

import com.telmevik.lagomvpn.util.network.CallResult

interface PromoRepository {
    suspend fun getBanner(): CallResult<Banner>
}
