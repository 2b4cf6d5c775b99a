/*
 * Flow collector that only ever makes the toolbar visible on true; false is ignored and leaves the
 * current visibility unchanged.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class ToolbarVisibilityCollector(
    private val isToolbarVisible: MutableState<Boolean>
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) isToolbarVisible.value = true
    }
}
