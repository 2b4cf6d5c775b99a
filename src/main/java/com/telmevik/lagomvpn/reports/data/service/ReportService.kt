/*
 * Retrofit endpoint that posts a ReportRequest body and expects no response payload.
 */
package com.telmevik.lagomvpn.reports.data.service

import com.telmevik.lagomvpn.reports.data.model.ReportRequest

import retrofit2.http.Body
import retrofit2.http.POST

internal interface ReportService {

    /**
     * The leading slash resolves the path from the base URL's host root.
     */
    @POST("/api/v1/applications/report")
    suspend fun sendReport(@Body reportRequest: ReportRequest)
}
