/*
 * Wraps a free-text message in a Report with fixed user and OS fields plus the device model, then
 * passes it to the repository.
 */
package com.telmevik.lagomvpn.reports.domain.usecases

import com.telmevik.lagomvpn.analytics.domain.repository.DeviceInfo
import com.telmevik.lagomvpn.reports.domain.model.Report
import com.telmevik.lagomvpn.reports.domain.repository.BugReportRepository
import com.telmevik.lagomvpn.util.network.CallResult

class SendReportUseCase(
    private val reportRepository: BugReportRepository
) {

    suspend operator fun invoke(message: String): CallResult<Unit> {
        val report = Report(
            userName = "Android User",
            message = message,
            deviceOS = "Android",
            deviceName = DeviceInfo.deviceModel
        )
        // The repository's CallResult is returned unchanged, so callers handle success and failure
        // themselves.
        return reportRepository.sendReport(report)
    }


}
