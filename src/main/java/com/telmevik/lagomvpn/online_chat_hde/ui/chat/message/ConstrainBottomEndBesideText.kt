/*
 * Constraint block that aligns an element's bottom with a text reference and keeps it between the
 * text's end plus innerSpace and the parent's end.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ConstrainBottomEndBesideText(
    private val textRef: ConstrainedLayoutReference,
    private val innerSpace: Dp,
) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        with(constrainScope) {
            bottom.linkTo(textRef.bottom)
            end.linkTo(parent.end)
            start.linkTo(textRef.end, margin = innerSpace)
            // Bias 1 pushes the element against the parent end whenever that span is wider than
            // the element.
            horizontalBias = 1f
        }
    }
}
