/*
 * Exposes the layout's measurer through semantics as its design info provider.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.compose.designInfoProvider

class ServerTextMessageConstraintLayoutSemantics(
    private val measurer: Measurer2,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        with(semantics) {
            // Uses the same Measurer2 instance that measures the layout.
            designInfoProvider = measurer
        }
    }
}
