/*
 * Emits the four children of a server file-message ConstraintLayout: a paperclip icon tinted with
 * the text colour, the name text, the file name and the time. Each child is bound to a reference
 * that is created fresh on every composition. Writing contentTracker lets the measure policy,
 * which reads it, see that content changed. The scope's helper hash is compared before and after
 * the children are built, and onHelpersChanged runs after composition when the two differ.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.telmevik.lagomvpn.online_chat_hde.R
import com.telmevik.lagomvpn.online_chat_hde.models.FileData

/**
 * Creates and assigns the constraints of the content composables to the ConstraintLayout.
 */
private class ServerFileMessageConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val textColor: Color,
    private val messageScope: ServerMessageScope,
    private val name: String,
    private val nameStyle: TextStyle,
    private val file: FileData.Text,
    private val textStyle: TextStyle,
    private val time: String,
    private val timeStyle: TextStyle
) {
    @Composable
    operator fun invoke() {
        // Composable block that could be skipped if state does not change
        contentTracker.value = Unit // Always mark the content as dirty
        // Captured before reset so it can be compared with the hash after all constraints are
        // declared. A difference means helpers changed in this pass.
        val helpersHash = scope.helpersHashCode
        // Reset before createRefs so each composition starts from a clean scope instead of adding
        // new refs on top of the previous pass.
        scope.reset()
        // Destructuring order decides the roles: the first ref goes to the name text, the second
        // to the file name, the third to the time and the fourth to the icon.
        val (avatarRef, fileRef, timeRef, iconRef) = scope.createRefs()
        Image(
            ImageVector.vectorResource(R.drawable.piperclip),
            null,
            scope.constrainAs(
                Modifier.size(messageScope.ui.dimensions.paperclipSize),
                iconRef,
                remember(avatarRef, messageScope) {
                    paperclipConstraint(avatarRef, messageScope)
                }),
            colorFilter = ColorFilter.tint(textColor),
        )
        Text(
            text = name,
            style = nameStyle,
            modifier = scope.constrainAs(
                Modifier,
                avatarRef,
                remember { nameConstraint() }
            )
        )
        Text(
            modifier = scope.constrainAs(
                Modifier,
                fileRef,
                remember(iconRef, messageScope) {
                    fileConstraint(iconRef, messageScope)
                }
            ),
            text = file.name,
            style = textStyle
        )
        Text(
            modifier = scope.constrainAs(
                Modifier,
                timeRef,
                remember(fileRef, messageScope) {
                    timeConstraint(fileRef, messageScope)
                },
            ),
            text = time,
            style = timeStyle
        )
        val currentHelpersHash = scope.helpersHashCode
        if (currentHelpersHash != helpersHash) {
            // SideEffect defers the callback until the composition has been applied, so its state
            // writes do not happen during composition.
            SideEffect { onHelpersChanged() }
        }
    }
}
