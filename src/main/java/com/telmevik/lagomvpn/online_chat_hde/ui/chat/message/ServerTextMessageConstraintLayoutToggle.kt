/*
 * Requests a fresh measure of the constraint layout each time it is invoked.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

class ServerTextMessageConstraintLayoutToggle(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl,
) : () -> Unit {
    override fun invoke() {
        // Negating the value changes it on every call, so a measure pass that reads it is always
        // invalidated; the constraint set is also flagged as dirty.
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.knownDirty = true
    }
}
