/*
 * Sends the device's Firebase messaging token to AppMetrica push handling when initialize is
 * called. If no FirebaseApp is registered yet, it schedules itself again on the main looper. Once
 * Firebase is ready, it requests the token asynchronously, and failures are only logged.
 */
package features.push

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import io.appmetrica.analytics.push.provider.firebase.AppMetricaMessagingService

class PushNotificationsProvider(
    private val context: Context,
) : PushProvider {
    override fun initialize() {
        actualizePushToken()
    }

    private fun actualizePushToken() {
        if (FirebaseApp.getApps(context).isEmpty()) {
            Log.w("PushProvider", "Firebase not ready, retrying later")
            // Retry once Firebase has been initialized
            Handler(Looper.getMainLooper()).postDelayed({ actualizePushToken() }, 1000)
            return
        }
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("FirebaseMessagingError", task.exception?.message ?: "")
                return@addOnCompleteListener
            }
            Log.d("Firebase Messaging Token", "Token received")
            // task.result is read only after the success check above has passed.
            AppMetricaMessagingService().processToken(context, task.result)
        }
    }

    companion object {
        fun create(
            context: Context,
            appMetricaService: AppMetricsAnalyticsService,
        ): PushNotificationsProvider = PushNotificationsProvider(context)
    }
}
