/*
 * OkHttp interceptor that adds an X-Device-Id header from DeviceIdProvider.
 */
package com.telmevik.lagomvpn.network.interceptor

import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the device id with every request; an empty id is left out.
 */
class DeviceIdInterceptor(
    private val deviceIdProvider: DeviceIdProvider,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val deviceId = deviceIdProvider.deviceId
        val request = chain.request()
        // Blank covers both empty and whitespace-only ids; such requests go out without the
        // header.
        if (deviceId.isBlank()) return chain.proceed(request)
        // header replaces any X-Device-Id the request already carries.
        return chain.proceed(request.newBuilder().header(HEADER, deviceId).build())
    }

    private companion object {
        const val HEADER = "X-Device-Id"
    }
}
