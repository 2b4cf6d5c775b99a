/*
 * appStore looks up a DataStore in the stores table by its property name, ignoring case. It then
 * calls that file's static get<Name>(Context) accessor by reflection with the application context,
 * so a test reaches the very DataStore the app uses. finishStoreWrites drives the main looper
 * until a no-op update of every store completes. It finishes once a second no-op round completes
 * without any looper help, and gives up after ten rounds.
 */
package com.telmevik.lagomvpn

import android.content.Context
import android.os.Looper
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf

/** The app's DataStores by their files' names; each is a singleton by file for the whole JVM. */
private val stores = listOf(
    "OnboardingPrefsStoreKt" to "OnboardingPrefsDataStore", "UserPreferencesStoreKt" to "UserPrefsDataStore",
    "RegionPreferencesStoreKt" to "RegionPrefsDataStore", "PaymentStoreKt" to "PaymentDataStore",
    "PromoBannerPrefsStoreKt" to "PromoBannerDataStore", "RafflePrefsStoreKt" to "RaffleDataStore",
    "PurchaseAnalyticsStoreKt" to "PurchaseAnalyticsDataStore",
)

/** The DataStore that the app's `Context.<name>` (e.g. `onboardingPrefsDataStore`, private to its file) gives. */
@Suppress("UNCHECKED_CAST")
fun appStore(name: String): DataStore<Preferences> = stores.single { it.second.equals(name, ignoreCase = true) }.let { (file, store) ->
    Class.forName("com.telmevik.lagomvpn.data.prefs.$file").getDeclaredMethod("get$store", Context::class.java)
        .apply { isAccessible = true }.invoke(null, ApplicationProvider.getApplicationContext<Context>()) as DataStore<Preferences>
}

/**
 * Lets the app's DataStore writes finish before a test ends. DataStore runs an edit's change in the
 * caller's context, so a write begun on the main thread (a view model's) waits for the main looper,
 * whose queue Robolectric drops after each test; the store's one writer then waits for ever, and
 * with it every later write to that file in this JVM. A test that shows a screen calls it once the
 * screen is gone. It fails the test if a write still waits for the main thread.
 */
fun finishStoreWrites() {
    // The main looper's shadow lets the loop idle queued tasks and move past delayed ones.
    val looper = shadowOf(Looper.getMainLooper())
    // an unchanged write from off the main thread goes through once every earlier one has
    fun flush() = stores.map { appStore(it.second) }.map { CoroutineScope(Dispatchers.IO).async { it.updateData { prefs -> prefs } } }
    // Up to ten rounds; each round can leave new writes that were started while the looper ran.
    repeat(10) {
        // Each flush queues behind every earlier write to its file, so its completion shows the
        // earlier ones are done.
        val flushed = flush()
        val until = System.currentTimeMillis() + 5_000
        // Each round is capped at 5 s of driving the looper.
        while (flushed.any { !it.isCompleted } && System.currentTimeMillis() < until) {
            // A queued task runs first; only when nothing is due is the clock moved 16 ms toward
            // the next frame.
            if (!looper.isIdle) looper.idle()
            // a write begun in a composition's scope waits for the next frame, a delayed task
            else if (looper.nextScheduledTaskTime != Duration.ZERO) looper.idleFor(Duration.ofMillis(16))
            // The short sleep gives the IO threads time between looper passes.
            Thread.sleep(5)
        }
        // done once a flush goes through with the main thread left alone: no write waits for it
        val quiet = flush()
        // The second flush gets 2 s without the looper being driven; a write stuck on the main
        // thread keeps it from completing.
        val quietUntil = System.currentTimeMillis() + 2_000
        while (quiet.any { !it.isCompleted } && System.currentTimeMillis() < quietUntil) Thread.sleep(5)
        // The writes are done only when every quiet flush has completed; otherwise the next round
        // drives the looper again.
        if (quiet.all { it.isCompleted }) return
    }
    // Reached after ten rounds in which some quiet flush never completed.
    throw AssertionError("a DataStore write still waits for the main thread")
}
