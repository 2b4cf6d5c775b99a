/*
 * Registers the email-change service, the repository (one shared instance bound to its interface)
 * and the view model with Koin.
 */
package com.telmevik.lagomvpn.link_email

import com.telmevik.lagomvpn.link_email.data.EmailLinkRepository
import com.telmevik.lagomvpn.link_email.data.EmailLinkRepositoryImpl
import com.telmevik.lagomvpn.link_email.data.EmailLinkService
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit

val linkEmailModule = module {
    singleOf(::EmailLinkRepositoryImpl) bind EmailLinkRepository::class
    singleOf(::provideEmailLinkService)
    viewModelOf(::EmailLinkViewModel)
}

/**
 * Retrofit must be resolvable from the Koin graph, or creating this service fails at injection
 * time.
 */
private fun provideEmailLinkService(retrofit: Retrofit): EmailLinkService = retrofit.create(EmailLinkService::class.java)
