/*
 * Wraps the Material 3 ModalBottomSheet with the app's theme colours, shape and padding, and
 * stacks topContent above content in one column. A single lock flag, which fullscreen mode also
 * turns on, controls every way of dismissing the sheet: the dismiss callback, swipe gestures, back
 * press and the drag handle. Edge-to-edge mode zeroes both the sheet's window insets and the
 * column's bottom padding, and fillAvailableHeight lets the column stretch instead of wrapping its
 * content.
 */
package com.telmevik.lagomvpn.uikit.custom_widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LagomModalBottomSheet(
    sheetState: SheetState,
    onDismissRequest: () -> Unit,
    contentAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    topContent: @Composable ColumnScope.() -> Unit = {},
    /**
    * When true, prevents dismissing via swipe/scrim/back.
    */
    isLocked: Boolean = false,
    /**
    * When true, the sheet uses square corners and is locked like [isLocked].
    */
    isFullscreen: Boolean = false,
    /**
    * If true, the inner column will be allowed to grow to the available bottom-sheet height.
    * Default keeps the sheet sized to content.
    */
    fillAvailableHeight: Boolean = false,
    /**
    * Draws edge-to-edge by disabling the sheet's default window insets and removing the
    * internal bottom padding.
    */
    edgeToEdge: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // Shadows the parameter so every later use sees the combined flag; for example, isFullscreen =
    // true with isLocked = false still gives a locked sheet.
    val isLocked = isLocked || isFullscreen
    // Keyed only on isFullscreen, so the shape is rebuilt only when that flag changes.
    val sheetShape = remember(isFullscreen) {
        if (isFullscreen) {
            RoundedCornerShape(0.dp)
        } else {
            RoundedCornerShape(
                topStart = AppRadius.radius08, topEnd = AppRadius.radius08
            )
        }
    }
    // A locked sheet uses the primary background colour, and an unlocked one uses surface01.
    val containerColor = if (isLocked.not()) appColors.surface01 else appColors.bgPrimary
    val contentColor = appColors.textPrimary
    // A null handle removes the drag bar, so a locked sheet shows no swipe cue.
    val dragHandleContent: (@Composable () -> Unit)? = if (isLocked) null else {{
        BottomSheetDefaults.DragHandle(color = appColors.strokeStrong)
    }}
    // The caller's dismiss callback runs only when the sheet is unlocked, so a locked sheet
    // ignores scrim taps as well as swipes and back presses.
    ModalBottomSheet(
        onDismissRequest = { if (isLocked.not()) { onDismissRequest() } },
        sheetState = sheetState,
        containerColor = containerColor,
        contentColor = contentColor,
        dragHandle = dragHandleContent,
        shape = sheetShape,
        sheetGesturesEnabled = isLocked.not(),
        properties = ModalBottomSheetProperties(
            shouldDismissOnBackPress = isLocked.not(),
        ),
        contentWindowInsets = {
            if (edgeToEdge) {
                // All-zero insets let the sheet's content draw under the system bars.
                WindowInsets(
                    left = 0, top = 0, right = 0, bottom = 0
                )
            } else {
                BottomSheetDefaults.windowInsets
            }
        },
    ) {
        // Horizontal padding always applies, but the bottom padding is dropped in edge-to-edge
        // mode so content can reach the screen edge.
        val contentModifier = Modifier
            .then(if (fillAvailableHeight) Modifier.fillMaxHeight() else Modifier)
            .fillMaxWidth()
            .padding(
                start = AppSpacing.spacing06,
                end = AppSpacing.spacing06,
                bottom = if (edgeToEdge) 0.dp else AppSpacing.spacing06
            )
        Column(
            modifier = contentModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = contentAlignment,
        ) {
            // topContent is composed first in the same column, so it sits above content with the
            // same alignment and padding.
            topContent()
            content()
        }
    }
}
