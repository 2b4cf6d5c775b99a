/*
 * Backs the profile screen: the initial state is built from the repository's current subscription
 * value and the current auth flag, and the two collectors started in init then keep that state in
 * step with both flows. UI callbacks flip sheet and dialog flags, run logout or account deletion
 * through AuthManager, and drive the Telegram binding flow. Navigation goes out through a buffered
 * channel read via getActions, and one-off snackbars go through a shared flow. Telegram binding
 * runs in order: bindTelegram stores a deep link, clearTelegramBindingLink may drop it, and
 * finishTelegramBinding ends the pending state.
 */
package com.telmevik.lagomvpn.profile

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.telmevik.lagomvpn.auth.domain.AuthManager
import com.telmevik.lagomvpn.data.User
import com.telmevik.lagomvpn.mvvm.BaseViewModel
import com.telmevik.lagomvpn.profile.data.ProfileContactRepository
import com.telmevik.lagomvpn.profile.useCases.ProfileMetricsUseCase
import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo
import com.telmevik.lagomvpn.subscription.domain.TrafficUsageInfo
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.ConfigsMapper
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.resources.R
import features.eventbus.AuthEventBus
import features.eventbus.LogoutReason
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val loadConfigsUseCase: LoadConfigsUseCase,
    private val vpnConfigRepository: VpnConfigRepository,
    private val profileAnalytics: ProfileMetricsUseCase,
    private val profileContactRepository: ProfileContactRepository,
    private val authManager: AuthManager,
    private val eventBus: AuthEventBus
) : BaseViewModel<ProfileState>(
    profileInitialState(
        eventBus.isAuthenticated.value,
        vpnConfigRepository
    )
) {
    /**
     * Buffered so that send rarely suspends; receiveAsFlow hands each action to a single
     * collector, and actions dropped when the channel is closed or cancelled are only logged.
     */
    val viewActions = Channel<ProfileAction>(capacity = Channel.BUFFERED, onUndeliveredElement = {
        Log.e("ProfileViewModel", "Undelivered element: $it")
    })
    /**
     * With replay 1 the latest event is delivered again to each new collector, so a snackbar
     * emitted while the screen is not collecting is still shown once it resubscribes.
     */
    private val _events = MutableSharedFlow<ProfileEvent>(
        replay = 1,
        extraBufferCapacity = 1
    )
    val events: SharedFlow<ProfileEvent> = _events.asSharedFlow()

    fun getActions(): Flow<ProfileAction> {
        return viewActions.receiveAsFlow()
    }

    /**
     * Analytics label: "paid" when the state is pro, "free" otherwise.
     */
    fun getSub(): String = if (currentViewState.isPro) "paid" else "free"

    fun onLoginClick(profileShare: Boolean = false) =
        viewModelScope.launch { viewActions.send(ProfileAction.ToLogin(profileShare)) }

    fun onSettingsClick() = viewModelScope.launch { viewActions.send(ProfileAction.ToSettings) }

    init {
        viewModelScope.launch {
            // A null emission also clears the user, because the user is read from the same value.
            vpnConfigRepository.subscriptionInfoFlow.collect { value ->
                updateProfileState(value, value?.user)
            }
        }

        viewModelScope.launch {
            eventBus.isAuthenticated.collect { authorized ->
                updateState {
                    copy(
                        isAuthorized = authorized,
                    )
                }
            }
        }
    }

    /**
     * Every call sets isLoading to false and clears error, so any subscription emission, even a
     * null one, ends the initial loading state. Traffic usage falls back to an empty
     * TrafficUsageInfo when there is no subscription or the mapper returns null.
     */
    fun updateProfileState(
        subscriptionInfo: SubscriptionInfo?,
        user: User?,
    ) {
        updateState {
            copy(
                user = user,
                subscriptionInfo = subscriptionInfo,
                trafficUsageInfo = when {
                    subscriptionInfo?.subscription == null ->
                        TrafficUsageInfo()

                    else -> with(ConfigsMapper) { subscriptionInfo.subscription.toTrafficUsageInfo() }
                        ?: TrafficUsageInfo()
                },
                isLoading = false,
                error = null
            )
        }
    }

    fun logScreenAppear(isAuth: Boolean, sub: String) {
        profileAnalytics.logScreenAppear(isAuth, sub)
    }

    fun onLogoutClick() {
        // Taps are ignored when not authorized, so no sheet opens and nothing is logged.
        if (currentViewState.isAuthorized) {
            updateState {
                copy(
                    showLogoutBottomSheet = true,
                )
            }
            profileAnalytics.logLogoutButtonTap(getSub())
        }
    }

    fun onDeleteClick() {
        if (currentViewState.isAuthorized) {
            updateState {
                copy(
                    showDeleteAccountBottomSheetState = true,
                )
            }
            // Uses the same logout-tap analytics call as onLogoutClick.
            profileAnalytics.logLogoutButtonTap(getSub())
        }
    }

    /**
     * Closes both the logout sheet and the delete sheet, because the two flows share this one
     * dismiss path.
     */
    fun dismissLogoutBottomSheet() {
        updateState {
            copy(
                showLogoutBottomSheet = false,
                showDeleteAccountBottomSheetState = false
            )
        }
    }

    fun showCancelProDialog() {
        updateState {
            copy(
                showCancelProDialog = true
            )
        }
    }

    fun dismissCancelProDialog() {
        updateState {
            copy(
                showCancelProDialog = false
            )
        }
    }

    fun confirmLogout() {
        // Must be read before dismissLogoutBottomSheet resets the flag to false; otherwise a
        // deletion would be sent as a plain logout.
        val deleteAccount = currentViewState.showDeleteAccountBottomSheetState
        dismissLogoutBottomSheet()
        logout(deleteAccount)
    }

    fun logout(isAccountDelete: Boolean = false) {
        // Show blocking loading UI
        updateState { copy(isLoading = true, isLoggingOut = true, error = null) }

        viewModelScope.launch {
            // The finally block clears the user data and loading flags even if authManager.logout
            // throws, so the blocking UI is not left up; the exception still propagates after
            // that.
            try {
                when (isAccountDelete) {
                    true -> authManager.logout(LogoutReason.AccountDeleted)
                    false -> authManager.logout(LogoutReason.Logout)
                }
            } finally {
                // Clear user data and reset loading state
                updateState {
                    copy(
                        user = null,
                        subscriptionInfo = null,
                        isLoading = false,
                        isLoggingOut = false,
                        error = null
                    )
                }
            }
        }
    }

    fun bindTelegram() {
        viewModelScope.launch {
            updateState {
                copy(
                    isLoading = true,
                    pendingTelegramBinding = true,
                    error = null,
                )
            }

            // Loading leaves the state untouched, so isLoading stays true from the update above.
            when (val res = profileContactRepository.bindTelegramGenerate()) {
                is CallResult.Success -> updateState {
                    // pendingTelegramBinding stays true on success while the deep link is open;
                    // finishTelegramBinding is what clears it.
                    copy(
                        isLoading = false,
                        pendingTelegramBinding = true,
                        telegramBindingLink = res.data.deepLink,
                    )
                }

                is CallResult.Error -> updateState {
                    copy(isLoading = false, pendingTelegramBinding = false, error = res.error.message)
                }

                is CallResult.Loading -> Unit
            }
        }
    }

    /**
     * Drops only the link and keeps pendingTelegramBinding true, so the binding still counts as in
     * progress.
     */
    fun clearTelegramBindingLink() {
        updateState {
            copy(telegramBindingLink = null)
        }
    }

    /**
     * tryEmit does not suspend, so the snackbar can be queued from this non-coroutine call. The
     * configs use case is then invalidated after the flags are cleared.
     */
    fun finishTelegramBinding() {
        updateState {
            copy(
                pendingTelegramBinding = false,
                telegramBindingLink = null
            )
        }
        _events.tryEmit(ProfileEvent.Snackbar(R.string.tg_link_success))
        loadConfigsUseCase.invalidate()
    }
}

/**
 * isLoading starts true only when the repository holds no subscription value yet. For example, a
 * null value gives isLoading true and an empty TrafficUsageInfo until the first collected emission
 * reaches updateProfileState.
 */
private fun profileInitialState(
    isAuthorized: Boolean,
    vpnConfigRepository: VpnConfigRepository
): ProfileState {
        val sub = vpnConfigRepository.subscriptionInfoFlow.value

            return ProfileState(
                user = sub?.user,
            subscriptionInfo = sub,
            trafficUsageInfo = sub?.subscription?.let {
                with(ConfigsMapper) { it.toTrafficUsageInfo() }
            } ?: TrafficUsageInfo(),

            isLoading = sub == null,
            isAuthorized = isAuthorized
        )
    }
