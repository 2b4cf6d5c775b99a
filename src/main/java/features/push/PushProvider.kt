/*
 * Hides push setup behind a single initialize call.
 */
package features.push

interface PushProvider {
    fun initialize()
}
