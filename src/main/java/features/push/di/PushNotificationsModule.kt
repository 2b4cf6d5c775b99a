/*
 * A Koin module that binds PushProvider as one shared instance, created with the application
 * context and the injected analytics service.
 */
package features.push.di

import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import features.push.PushNotificationsProvider
import features.push.PushProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val pushNotificationsModule =
    module {
        // The single block creates the instance on first lookup and reuses it after that.
        single<PushProvider> {
            PushNotificationsProvider.create(
                androidApplication(),
                get<AppMetricsAnalyticsService>(),
            )
        }
    }
