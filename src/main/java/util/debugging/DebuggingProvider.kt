/*
 * Picks the HTTP debug interceptors at run time from the app's debuggable flag, and a Koin module
 * makes one shared provider.
 */
package util.debugging

import android.content.Context
import android.content.pm.ApplicationInfo
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Interceptors added to the app's HTTP clients: request and response logging in debuggable
 * builds, none otherwise.
 */
class DebuggingProvider(private val context: Context) {
    /**
     * The flag is read from the running app's info, so logging follows the installed build rather
     * than a compile-time constant.
     */
    fun getDebugInterceptors(): List<Interceptor> =
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            listOf(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        } else {
            emptyList()
        }
}

val debuggingModule = module {
    singleOf(::DebuggingProvider)
}
