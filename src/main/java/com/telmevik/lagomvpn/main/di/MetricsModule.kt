package com.telmevik.lagomvpn.main.di

import org.koin.dsl.module

/**
 * Loaded with the feature modules; each metrics use case is declared in its own feature's module
 * (MainMetricsUseCase in mainModule), so this one adds none.
 */
val metricsModule = module { }
