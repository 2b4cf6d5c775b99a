/*
 * Provides two Header composables: the HeaderScope extension reads ui, staff and closeChat from
 * its scope and passes them to the explicit overload.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui

import androidx.compose.runtime.Composable
import com.telmevik.lagomvpn.online_chat_hde.models.Staff

@Composable
fun HeaderScope.Header() {
    Header(ui, staff, closeChat)
}

@Composable
fun Header(
    ui: ChatUIConfig,
    staff: Staff?,
    onClose: () -> Unit
) {
    // Staff may be null here, and it is passed on to the toolbar unchanged.
    HeaderFrameLagomToolbar(ui, staff, onClose)
}
