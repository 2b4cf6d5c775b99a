/*
 * On each lifecycle onStart, clears per-session flags and then increments the stored opens count,
 * off the main thread on an IO scope.
 */
package com.telmevik.lagomvpn.data

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Tracks app opens count on BOTH cold starts AND warm starts (returning to foreground).
 */
class AppLaunchTracker(
    private val sessionState: SessionState,
    private val onboardingPrefsStore: OnboardingPrefsStore
) : DefaultLifecycleObserver {

    /**
     * SupervisorJob lets later onStart launches run even if one fails.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onStart(owner: LifecycleOwner) {
        scope.launch {
            // Runs before the increment in the same coroutine, so per-session flags start cleared
            // for this open.
            sessionState.reset()

            val count = onboardingPrefsStore.incrementOpensCount()
            Log.d(TAG, "App opens count increased to $count")
        }
    }

    private companion object {
        const val TAG = "AppLaunchTracker"
    }
}
