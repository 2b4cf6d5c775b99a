/*
 * Constraint block that aligns an element's start with the parent's start and places its top
 * innerSpace below a text reference's bottom, as a reusable ConstrainScope lambda.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ConstrainTopBelowText(
    private val textRef: ConstrainedLayoutReference,
    private val innerSpace: Dp,
) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            start.linkTo(parent.start)
            top.linkTo(textRef.bottom, margin = innerSpace)
        }
    }
}
