package com.telmevik.lagomvpn.main.domain.usecases

import com.telmevik.lagomvpn.main.DialogCompatibility
import com.telmevik.lagomvpn.main.DialogPriority
import com.telmevik.lagomvpn.main.DialogState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.reflect.KClass

/**
 * Stateful facade over [DialogPriority]/[DialogCompatibility].
 *
 * Tracks which dialogs have requested visibility and selects the highest-priority one to render.
 */
class DialogManagerUseCase {

    /**
     * Starts Hidden and returns to Hidden whenever no request is pending.
     */
    private val _currentDialogState = MutableStateFlow<DialogState>(DialogState.Hidden)

    /**
     * The currently visible dialog state.
     * UI should collect this flow and render the appropriate dialog.
     */
    val currentDialogState: StateFlow<DialogState> = _currentDialogState.asStateFlow()

    // Store requested dialogs. Key is KClass to ensure uniqueness per dialog type.
    private val pendingRequests = mutableMapOf<KClass<out DialogState>, DialogState>()

    /**
     * Requests to show a dialog.
     * If the dialog itself is [DialogState.Hidden], this operation is ignored.
     */
    fun requestShowDialog(state: DialogState) {
        // Hidden is never stored, so pendingRequests only ever holds real dialogs.
        if (state is DialogState.Hidden) return

        // Always track the request
        pendingRequests[state::class] = state

        val current = _currentDialogState.value
        val newPriority = DialogPriority.getPriority(state)
        val currentPriority = DialogPriority.getPriority(current)

        if (newPriority > currentPriority) {
            // Higher priority always wins
            _currentDialogState.value = state
        } else if (DialogCompatibility.areCompatible(state, current)) {
            // Otherwise it still wins when both dialogs can be shown together.
            _currentDialogState.value = state
        }

        // Lower priority requests stay in pendingRequests to be shown later;
        // the visible dialog is the best available from the pending set.
        resolveVisibleDialog()
    }

    fun requestHideDialog(state: DialogState) {
        // Removing a type that was never requested does nothing.
        pendingRequests.remove(state::class)

        // Matches by type, not instance, so any state of the visible dialog's type triggers
        // re-selection.
        if (_currentDialogState.value::class == state::class) {
            resolveVisibleDialog()
        }
    }

    /**
     * Hides the currently active dialog and removes its pending request if present.
     */
    fun hideCurrentDialog() {
        // Hidden has no pending entry, so this call only re-runs selection.
        val current = _currentDialogState.value
        if (current !is DialogState.Hidden) {
            pendingRequests.remove(current::class)
        }
        resolveVisibleDialog()
    }

    private fun resolveVisibleDialog() {
        if (pendingRequests.isEmpty()) {
            _currentDialogState.value = DialogState.Hidden
            return
        }

        // Among equal priorities, maxByOrNull keeps the first in map order, which is the order
        // types were first requested.
        val bestState = pendingRequests.values
            .filter { it !is DialogState.Hidden }
            .maxByOrNull { DialogPriority.getPriority(it) }

        _currentDialogState.value = bestState ?: DialogState.Hidden
    }

}
