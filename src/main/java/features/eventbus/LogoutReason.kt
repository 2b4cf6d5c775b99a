/*
 * The three causes AuthEventBus can report for a logout.
 */
package features.eventbus

enum class LogoutReason {
    Logout,
    AccountDeleted,
    TokenExpired,
}
