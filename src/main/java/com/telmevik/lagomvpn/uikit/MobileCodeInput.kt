/*
 * Renders a numeric one-time-code entry as one text field with a hidden cursor, whose decoration
 * box draws one box per expected digit. Keyboard edits pass through a filter that forwards only
 * all-digit text no longer than codeLength to onValueChange. The caller owns value and must pass
 * it back for the boxes to update. A launched effect moves focus onto the field when it is enabled
 * and empty.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium

@Composable
fun MobileCodeInputField(
    modifier: Modifier = Modifier,
    codeLength: Int = 4,
    value: String,
    onValueChange: (String) -> Unit,
    error: Boolean = false,
    enabled: Boolean = false,
) {
    // Remembered so the same requester stays attached to the text field across recompositions,
    // which lets the effect below reach it.
    val focusRequester = remember { FocusRequester() }

    // Request focus while the field is enabled and still empty
    LaunchedEffect(enabled, value) {
        // Keyed on both enabled and value, so the check runs again after each edit; clearing the
        // text back to empty while enabled requests focus again.
        if (enabled) {
            if (value.isEmpty()) {
                // Only request focus if input is empty and field is enabled
                focusRequester.requestFocus()
            }
        }
    }

    // Edits that fail the check are dropped without a call. With codeLength 4, typing a fifth
    // digit into "1234" or pasting "12a" leaves value unchanged. Empty text passes, so deleting
    // the last digit yields "".
    val onTextChange = remember(codeLength, onValueChange) {
        { text: String ->
            if (text.length <= codeLength && text.all { it.isDigit() }) {
                onValueChange(text)
            }
        }
    }

    BasicTextField(
        modifier = modifier
            .focusRequester(focusRequester),
        value = value,
        onValueChange = onTextChange,
        enabled = enabled,
        cursorBrush = SolidColor(Color.Transparent),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        decorationBox = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Always draws exactly codeLength boxes; characters of value beyond codeLength are
                // never shown.
                repeat(codeLength) { index ->
                    val number = value.getOrNull(index)
                    // Marks the next empty slot; for value "12", index 2 is highlighted. When all
                    // slots are filled, or the field is disabled, no box is highlighted.
                    val isFocused = value.length == index && enabled
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(50.dp)
                            .background(
                                if (isFocused) appColors.textPrimary else appColors.surface02,
                                shape = RoundedCornerShape(AppRadius.radius06),
                            )
                            .border(
                                width = if (error) 2.dp else 0.dp,
                                color = if (error) appColors.textNegative else Color.Transparent,
                                shape = RoundedCornerShape(AppRadius.radius06),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Unfilled slots show an underscore placeholder.
                        Text(
                            text = number?.toString() ?: "_",
                            color = if (isFocused) appColors.textInverse else appColors.textPrimary,
                            style = text24Medium,
                        )
                    }
                }
            }
        },
    )
}

// Preview Section

// Scenario 1: Empty Input
@Preview(name = "Empty Input")
@Composable
private fun MobileCodeInputFieldPreview_Empty() {
    AppTheme {
        // Leaves enabled at its default of false, so no box is highlighted and the focus effect
        // does nothing.
        MobileCodeInputField(
            value = "",
            onValueChange = {},
        )
    }
}

// Scenario 2: Partial Input
@Preview(name = "Partial Input")
@Composable
private fun MobileCodeInputFieldPreview_Partial1() {
    AppTheme {
        MobileCodeInputField(
            value = "12",
            onValueChange = {},
        )
    }
}

// Scenario 3: Error State
@Preview(name = "Error State")
@Composable
private fun MobileCodeInputFieldPreview_Error() {
    AppTheme {
        // Enabled, so index 3 is highlighted inside the red-bordered row.
        MobileCodeInputField(
            value = "123",
            error = true,
            enabled = true,
            onValueChange = {},
        )
    }
}

// Preview for 6-Digit Code Input
@Preview(name = "6-Digit Input")
@Composable
private fun MobileCodeInputFieldPreview_6Digits() {
    AppTheme {
        // Six empty, unhighlighted boxes, because enabled defaults to false.
        MobileCodeInputField(
            codeLength = 6,
            value = "", // You can change the value to test different states
            onValueChange = {}
        )
    }
}
