/*
 * Callback that forces the file-message layout to measure again and marks its constraint set as
 * needing a rebuild.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

private class ServerFileMessageRemeasureAction(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl
) : () -> Unit {
    /**
     * Negating the boolean always changes its value, so the state read in measure sees a new value
     * even when this runs repeatedly.
     */
    override fun invoke() {
        // Request remeasure
        remeasureRequesterState.value = !remeasureRequesterState.value
        // Mark layout dirty
        constraintSet.knownDirty = true
    }
}
