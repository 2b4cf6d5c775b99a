/*
 * Maps a domain Report into a ReportRequest, sends it through ReportService and turns the outcome
 * into a CallResult. Success yields Unit. Any failure other than cancellation is logged under the
 * tag CallForResult and returned as CallResult.Error instead of being thrown, so callers check the
 * result rather than catching.
 */
package com.telmevik.lagomvpn.reports.data

import android.util.Log
import com.telmevik.lagomvpn.reports.data.model.ReportRequest
import com.telmevik.lagomvpn.reports.data.service.ReportService
import com.telmevik.lagomvpn.reports.domain.model.Report
import com.telmevik.lagomvpn.reports.domain.repository.BugReportRepository
import com.telmevik.lagomvpn.util.network.CallResult
import java.util.concurrent.CancellationException

internal class BugReportRepositoryImpl(
    private val reportService: ReportService
) : BugReportRepository {

    override suspend fun sendReport(report: Report): CallResult<Unit> {
        // runCatching traps every Throwable from the service call, coroutine cancellation
        // included, so the code below has to separate cancellation out again.
        val result = runCatching<Unit> {
            reportService.sendReport(
                ReportRequest(
                    userName = report.userName,
                    message = report.message,
                    deviceName = report.deviceName,
                    deviceOS = report.deviceOS
                )
            )
        }
        val error = result.exceptionOrNull()
        // A cancelled send leaves no error log entry.
        if (error != null && error !is CancellationException) {
            Log.e("CallForResult", "Error[${error::class.simpleName}]: ${error.message}")
        }
        // Cancellation is propagated; any other failure becomes an error result.
        return if (error == null) {
            CallResult.Success(Unit)
        } else {
            if (error is CancellationException) {
                throw error
            }
            CallResult.Error(error)
        }
    }
}
