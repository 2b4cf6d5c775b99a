/*
 * Robolectric shadows that let the app's analytics, crash-reporting and sign-in setup run in
 * tests. Each one intercepts a single SDK method and adjusts its input or supplies what Android
 * would. Where it still calls the real method, it does so through a reflector interface marked
 * @Direct, which skips the shadow and so does not recurse.
 */
package com.telmevik.lagomvpn

import io.appmetrica.analytics.AppMetricaConfig
import io.sentry.SentryOptions
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static

// The host's side of the services whose keys are the product's secrets: the app's start names
// placeholders ("YOUR_…"), which the SDKs reject unless they have a key's form. Here they run
// with a placeholder of that form, and report nowhere (there is no network). Registered for every
// test and the start run in robolectric.properties.

/** AppMetrica: a key of the API key's form in place of a placeholder. */
@Implements(AppMetricaConfig::class)
class ShadowAppMetricaConfig {
    companion object {
        /**
         * Replaces the static builder factory: a key that parses as a UUID passes unchanged, and
         * anything else becomes a fixed key of that form.
         */
        @JvmStatic
        @Implementation
        fun newConfigBuilder(apiKey: String): AppMetricaConfig.Builder =
            reflector(RealConfig::class.java).newConfigBuilder(
                if (runCatching { java.util.UUID.fromString(apiKey) }.isSuccess) apiKey else "00000000-0000-0000-0000-000000000000"
            )
    }

    @ForType(AppMetricaConfig::class)
    interface RealConfig {
        @Static @Direct
        fun newConfigBuilder(apiKey: String): AppMetricaConfig.Builder
    }
}

/** Sentry: a placeholder DSN is read as none, which leaves the SDK off. */
@Implements(SentryOptions::class)
class ShadowSentryOptions {
    /**
     * The SentryOptions instance this shadow is attached to.
     */
    @RealObject private lateinit var options: SentryOptions

    /**
     * A DSN containing "://" passes unchanged, while null or any other value is passed on as an
     * empty string.
     */
    @Implementation
    fun setDsn(dsn: String?) =
        reflector(RealOptions::class.java, options).setDsn(dsn?.takeIf { "://" in it } ?: "")

    @ForType(SentryOptions::class)
    interface RealOptions {
        @Direct
        fun setDsn(dsn: String?)
    }
}

/**
 * Firebase Sessions (Crashlytics) binds its lifecycle service from the app's start; the system
 * would hand it that service's binder, which Robolectric leaves to the test: here it does so.
 */
@Implements(className = "com.google.firebase.sessions.SessionLifecycleServiceBinderImpl")
class ShadowSessionLifecycleServiceBinder {
    /**
     * The real binder, typed Any because its class is reached by name only.
     */
    @RealObject private lateinit var binder: Any

    /**
     * The service is created and its binder registered before the real bindToService runs, so
     * Robolectric's bindService hands that binder to the connection.
     */
    @Implementation
    fun bindToService(callback: android.os.Messenger, connection: android.content.ServiceConnection) {
        android.os.Handler(android.os.Looper.getMainLooper()).post { // services start on the main thread
            val app = org.robolectric.RuntimeEnvironment.getApplication()
            val type = com.google.firebase.sessions.SessionLifecycleService::class.java
            val service = org.robolectric.Robolectric.buildService(type).create().get()
            org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                android.content.ComponentName(app, type), service.onBind(android.content.Intent(app, type)),
            )
            reflector(RealBinder::class.java, binder).bindToService(callback, connection)
        }
    }

    @ForType(className = "com.google.firebase.sessions.SessionLifecycleServiceBinderImpl")
    interface RealBinder {
        @Direct
        fun bindToService(callback: android.os.Messenger, connection: android.content.ServiceConnection)
    }
}

/**
 * The system's Credential Manager: Robolectric gives its service a bare binder that never answers
 * (a sign-in or the logout's clear would wait for ever) and the host has no credential provider
 * service behind it. Here the system has none, so androidx.credentials finds its provider by the
 * manifest's meta-data, as below API 34: the Google sign-in stand-in (stubs/googlesignin).
 */
@Implements(className = "androidx.credentials.CredentialProviderFrameworkImpl")
class ShadowCredentialProviderFrameworkImpl {
    /**
     * Reports the framework Credential Manager as absent on every API level.
     */
    @Implementation
    fun isAvailableOnDevice() = false
}
