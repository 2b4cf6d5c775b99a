/*
 * Measures the file-message children through the shared Measurer2 and constraint set, then places
 * them in a layout of the size it returns. Both state objects are read inside measure, so a write
 * to either one triggers this measurement again.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

/**
 * Implements the custom measure/layout policy for the file message layout.
 */
private class ServerFileMessageConstraintPolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>,
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Filled by performMeasure and read by performLayout, so both calls must receive the same
        // map.
        val placeables = mutableMapOf<Measurable, Placeable>()
        // The value is ignored. Only the read matters, because it subscribes measurement to the
        // writes made from the content.
        contentTracker.value // Deps change on content change
        val size = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            placeables,
            optimizationLevel,
        )
        // Read only to subscribe. Each toggle by the remeasure action forces another measure pass.
        remeasureRequesterState.value // Deps change on remeasure requested
        return layout(size.width, size.height) {
            with(measurer) {
                performLayout(measurables, placeables)
            }
        }
    }
}
