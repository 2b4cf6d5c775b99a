/*
 * Koin module wiring social links: a Retrofit-built service feeds one shared use case, which each
 * view model receives with a region preferences store.
 */
package com.telmevik.lagomvpn.profile.di

import com.telmevik.lagomvpn.profile.ProfileSocialViewModel
import com.telmevik.lagomvpn.profile.data.SocialLinksService
import com.telmevik.lagomvpn.profile.domain.GetProfileSocialLinksUseCase

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

import retrofit2.Retrofit

internal val profileMobileModule = module {
    single { provideSocialLinksService(get()) }
    single { GetProfileSocialLinksUseCase(service = get()) }
    // Unlike the singletons, this creates a fresh instance for each view-model owner.
    viewModel { ProfileSocialViewModel(regionPreferencesStore = get(), getSocialLinks = get()) }
}

private fun provideSocialLinksService(retrofit: Retrofit): SocialLinksService =
    retrofit.create(SocialLinksService::class.java)
