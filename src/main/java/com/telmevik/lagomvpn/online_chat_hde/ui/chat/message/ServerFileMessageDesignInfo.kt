/*
 * Semantics block that sets the measurer as the design-info provider. It is meant to be passed to
 * a semantics modifier.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.compose.designInfoProvider

private class ServerFileMessageDesignInfo(private val measurer: Measurer2) :
    (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.designInfoProvider = measurer
    }
}
