/*
 * Snapshots the scope's current constraints as a RawConstraintSet on each call. The first snapshot
 * fills both the start and end states, and each later one goes to the channel for a consumer to
 * pick up.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

internal class ConstraintSetCapture(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : Function0<Unit> {
    override fun invoke() {
        val newSet = RawConstraintSet(scope.containerObject.clone())
        // The first snapshot seeds both states; later snapshots are sent through the channel.
        if (start.value == null || end.value == null) {
            start.value = newSet
            end.value = start.value
            return
        }
        // trySend never suspends; if the channel cannot take the set right now, this snapshot is
        // dropped.
        channel.trySend(newSet)
    }
}
