// Stand-in for AppMetrica Push (io.appmetrica.analytics:push, not served): activation and the push
// token it is handed, kept in its preferences; nothing is sent anywhere.
package io.appmetrica.analytics.push

import android.content.Context

object AppMetricaPush {
    @Volatile
    internal var isActivated = false

    @JvmStatic
    fun activate(context: Context) {
        // Only sets a flag; the real SDK also registers for push tokens.
        isActivated = true
    }

    internal fun preferences(context: Context) =
        context.applicationContext.getSharedPreferences("appmetrica_push", Context.MODE_PRIVATE)
}
