/*
 * Exposes the auth state it is given, plus at most one pending logout reason. The reason stays
 * visible to collectors until consumeLogoutReason sets it back to null.
 */
package features.eventbus

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AuthEventBus(
    val isAuthenticated: StateFlow<Boolean>,
) {
    private val _logoutReason = MutableStateFlow<LogoutReason?>(null)
    val logoutReason: StateFlow<LogoutReason?> = _logoutReason.asStateFlow()

    fun notifyLoggedOut(reason: LogoutReason) {
        // Since this is a StateFlow, setting the same reason again before it is consumed emits
        // nothing new.
        _logoutReason.value = reason
    }

    fun consumeLogoutReason() {
        _logoutReason.value = null
    }
}
