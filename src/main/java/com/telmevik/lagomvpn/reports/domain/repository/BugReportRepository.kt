/*
 * Declares how a Report is submitted, returning a CallResult with no payload on success.
 */
package com.telmevik.lagomvpn.reports.domain.repository

import com.telmevik.lagomvpn.reports.domain.model.Report
import com.telmevik.lagomvpn.util.network.CallResult

interface BugReportRepository {
    suspend fun sendReport(report: Report): CallResult<Unit>
}
