/*
 * Koin definition that wraps the bound BugReportRepository in a new SendReportUseCase each time
 * this lambda is invoked.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.reports.domain.repository.BugReportRepository
import com.telmevik.lagomvpn.reports.domain.usecases.SendReportUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

val SendReportUseCaseFactory: Scope.(ParametersHolder) -> Any = {
    val bugReportRepository = get<BugReportRepository>()
    SendReportUseCase(bugReportRepository)
}
