/*
 * Measures and places a constraint-based message layout through a Measurer2: performMeasure
 * computes the size and placeables, then performLayout positions them. Reading two shared states
 * during measurement ties each pass to content changes and to remeasure requests flipped
 * elsewhere.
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

class ServerTextMessageConstraintLayoutMeasurePolicy(
    private val contentTracker: MutableState<*>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Filled by performMeasure and read back by performLayout, so both calls in one pass must
        // share this same map.
        val resultMap = mutableMapOf<Measurable, Placeable>()
        // Read so that content changes trigger a new measure pass
        contentTracker.value
        val size = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            resultMap,
            optimizationLevel,
        )

        // Read so that remeasure requests are observed
        remeasureRequesterState.value
        // The layout uses the width and height computed by the measurer, not the incoming
        // constraints directly.
        return layout(
            size.width,
            size.height,
        ) {
            with(measurer) {
                performLayout(measurables, resultMap)
            }
        }
    }
}
