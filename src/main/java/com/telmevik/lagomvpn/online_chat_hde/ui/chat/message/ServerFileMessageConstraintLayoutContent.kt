/*
 * Composes the body of a server file message inside a ConstraintLayoutScope: a sender name, a
 * tinted paperclip icon below it, the file name beside the icon and the time at the bottom end.
 * Each composition resets the scope, rebuilds the refs and constraints, and then hands a clone of
 * the resulting constraint set to shared state. The first set fills the start and end states.
 * Every later set goes to the channel for whoever reads it.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import com.telmevik.lagomvpn.online_chat_hde.R
import com.telmevik.lagomvpn.online_chat_hde.models.FileData

import kotlinx.coroutines.channels.Channel

internal class ServerFileMessageConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val startState: MutableState<RawConstraintSet?>,
    private val endState: MutableState<RawConstraintSet?>,
    private val textColor: Color,
    private val messageScope: ServerMessageScope,
    private val name: String,
    private val nameStyle: TextStyle,
    private val file: FileData.Text,
    private val textStyle: TextStyle,
    private val time: String,
    private val timeStyle: TextStyle
): @Composable () -> Unit {

    @Composable
    override fun invoke() {
        contentTracker.value = Unit
        // Only a source still marked Unknown is switched to Content; any other value already set
        // is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears the refs and constraints from the last pass, so the createRefs and constrainAs
        // calls below build them anew on every recomposition.
        scope.reset()

        with(scope) {
            val (
                nameRef,
                fileNameRef,
                timeRef,
                paperclipRef
            ) = createRefs()


            // The icon sits under the name with an innerIndent gap, tinted with the same textColor
            // as the message text.
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.piperclip),

                contentDescription = null,
                modifier = Modifier
                    .size(messageScope.ui.dimensions.paperclipSize)
                    .constrainAs(paperclipRef) {
                        start.linkTo(parent.start)
                        top.linkTo(
                            anchor = nameRef.bottom,
                            margin = messageScope.ui.dimensions.innerIndent
                        )
                    },
                colorFilter = ColorFilter.tint(textColor)
            )

            Text(
                text = name,
                modifier = Modifier
                    .constrainAs(nameRef) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                    },
                style = nameStyle
            )

            Text(
                text = file.name,
                modifier = Modifier
                    .constrainAs(fileNameRef) {
                        // The file name's bottom aligns with the icon's bottom, offset by half of
                        // innerIndent; an innerIndent of 8.dp gives a 4.dp gap.
                        bottom.linkTo(paperclipRef.bottom)
                        start.linkTo(
                            anchor = paperclipRef.end,
                            margin = messageScope.ui.dimensions.innerIndent/2
                        )
                    },
                style = textStyle
            )

            Text(
                text = time,
                modifier = Modifier
                    .constrainAs(timeRef) {
                        bottom.linkTo(parent.bottom)
                        end.linkTo(parent.end)
                        // The time is held between the file name's end and the parent's end, and
                        // horizontalBias 1f pushes it against the parent's end when there is spare
                        // width.
                        start.linkTo(
                            anchor = fileNameRef.end,
                            margin = messageScope.ui.dimensions.innerIndent
                        )
                        horizontalBias = 1f
                    },
                style = timeStyle
            )
        }


        // SideEffect runs only after this composition is applied, so the constraint set it reads
        // is the one just built.
        SideEffect {
            // A clone is sent so that the next reset of the scope does not alter a set that was
            // already handed out.
            val constraintSet = scope.containerObject.clone()
            // To not provide to the channel too soon
            when {
                // On the first pass, both states get the same set and nothing is sent to the
                // channel. After that, each new set goes through trySend, which does not suspend.
                startState.value == null || endState.value == null -> {
                    startState.value = RawConstraintSet(constraintSet)
                    endState.value = startState.value
                }
                else -> channel.trySend(RawConstraintSet(constraintSet))
            }
        }
    }
}
