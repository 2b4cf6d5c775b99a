/*
 * Constraint block that places an element innerSpace below a name reference's bottom and aligns
 * its start with the parent's start, usable wherever a ConstrainScope lambda is expected.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ConstrainTopBelowName(
    private val nameRef: ConstrainedLayoutReference,
    private val innerSpace: Dp,
) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            top.linkTo(nameRef.bottom, margin = innerSpace)
            start.linkTo(parent.start)
        }
    }
}
