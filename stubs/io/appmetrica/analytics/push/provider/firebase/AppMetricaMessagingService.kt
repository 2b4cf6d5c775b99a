// Stand-in for AppMetrica Push's Firebase provider (io.appmetrica.analytics:push, not served): keeps
// the latest Firebase token once push is activated.
package io.appmetrica.analytics.push.provider.firebase

import android.content.Context
import io.appmetrica.analytics.push.AppMetricaPush

/**
 * Unlike the real class, this is no FirebaseMessagingService and receives no messages.
 */
class AppMetricaMessagingService {
    fun processToken(context: Context, token: String) {
        if (!AppMetricaPush.isActivated) return
        AppMetricaPush.preferences(context).edit().putString("push_token", token).apply()
    }
}
