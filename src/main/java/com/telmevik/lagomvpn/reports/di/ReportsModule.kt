/*
 * Koin module that wires the reports feature, with each constructor argument resolved through
 * get(), so a Retrofit binding must come from another loaded module.
 */
package com.telmevik.lagomvpn.reports.di

import com.telmevik.lagomvpn.reports.data.BugReportRepositoryImpl
import com.telmevik.lagomvpn.reports.data.service.ReportService
import com.telmevik.lagomvpn.reports.domain.repository.BugReportRepository
import com.telmevik.lagomvpn.reports.domain.usecases.SendReportUseCase
import com.telmevik.lagomvpn.reports.feedback.FeedbackViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

import retrofit2.Retrofit

val reportsModule: Module = module {

    single { provideReportService(get()) }

    // The bind call also registers the singleton under the BugReportRepository interface, not only
    // under its concrete type.
    single { BugReportRepositoryImpl(get()) } bind BugReportRepository::class

    // A factory builds a new use case for every injection.
    factory { SendReportUseCase(get())}

    viewModel { FeedbackViewModel(get()) }
}


private fun provideReportService(retrofit: Retrofit): ReportService {
    return retrofit.create(ReportService::class.java)
}
