/*
 * Holds activity-wide state: a first-run flag read once from UserPreferencesStore at creation, and
 * a stream of one-off navigation events. Each open call emits its event after a half-second delay
 * on viewModelScope, so pending events are lost if the ViewModel is cleared.
 */
package com.telmevik.lagomvpn.common

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class CommonActivityViewModel(
	private val userPreferencesStore: UserPreferencesStore
) : ViewModel() {

	/**
	 * With no replay or buffer, an event emitted while nothing collects is dropped.
	 */
	private val _eventsFlow = MutableSharedFlow<CommonActivityEvent>()
	val eventsFlow: SharedFlow<CommonActivityEvent> = _eventsFlow.asSharedFlow()

	/**
	 * Null until the init coroutine has read the stored flag, so observers can tell unknown from
	 * true or false.
	 */
	private val _isFirstRun = MutableStateFlow<Boolean?>(null)
	val isFirstRun: StateFlow<Boolean?> = _isFirstRun

	init {
		viewModelScope.launch {
			val firstRun = userPreferencesStore.isFirstRun()
			Log.d("CommonActivityViewModel", "Is first run: $firstRun")
			_isFirstRun.value = firstRun
		}
	}

	fun onNavigateFromOnboarding() {
		// Only changes in-memory state; nothing here writes back to the store.
		_isFirstRun.value = false
		Log.d("CommonActivityViewModel", "First run completed, MainScreen shown")
	}

	fun openSubscriptionPromo() {
		viewModelScope.launch {
			delay(500)
			_eventsFlow.emit(CommonActivityEvent.OpenSubscriptionPromo())
		}
	}

	fun openRaffle(slug: String) {
		viewModelScope.launch {
			delay(500)
			_eventsFlow.emit(CommonActivityEvent.OpenRaffle(slug))
		}
	}

	fun openRaffleFinished(slug: String) {
		viewModelScope.launch {
			delay(500)
			_eventsFlow.emit(CommonActivityEvent.OpenRaffleFinished(slug))
		}
	}
}
