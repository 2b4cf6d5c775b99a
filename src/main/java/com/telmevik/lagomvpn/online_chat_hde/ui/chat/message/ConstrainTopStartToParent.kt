/*
 * Constraint block that pins an element's top and start to the parent's top and start, with no
 * margins.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.constraintlayout.compose.ConstrainScope

internal class ConstrainTopStartToParent : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
        }
    }
}
