/*
 * Forwards the placement phase to the measurer's performLayout, passing the placement scope with
 * the measurables and placeable map supplied at construction, so placement works from that same
 * state.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

class ServerTextMeasurePlacement(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: MutableMap<Any, Placeable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(
        scope: Placeable.PlacementScope,
    ) = measurer.performLayout(
        scope,
        measurables,
        placeableMap,
    )
}
