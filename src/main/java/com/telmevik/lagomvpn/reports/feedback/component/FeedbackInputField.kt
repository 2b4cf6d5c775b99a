/*
 * Renders a fixed-height multiline text field for feedback input, fully controlled by the caller
 * through value and onValueChange. The field paints its own rounded tertiary background with the
 * modifier. It hands the inner text to Material3's outlined decoration box with an empty
 * container. The field and the decoration share one interaction source, so the decoration's focus
 * styling follows real input on the field.
 */
package com.telmevik.lagomvpn.reports.feedback.component

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium

@Composable
internal fun FeedbackInputField(
    modifier: Modifier,
    value:String,
    onValueChange:(String)->Unit,
) {
    // Remember keeps the same interaction source across recompositions. A new instance each time
    // would lose the focus and press state that the decoration box reads.
    val interactionSource = remember { MutableInteractionSource() }

    val textStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.W500)

    // Because the container is empty, the only visible box is the background modifier, while the
    // decoration box adds its default content padding. With minLines and maxLines both 6, the
    // height stays at six lines and longer text scrolls inside.
    BasicTextField(value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth()
            .background(
                color = appColors.bgTertiary,
                shape = RoundedCornerShape(16.dp)
            ),
        decorationBox = {
            OutlinedTextFieldDefaults.DecorationBox(
                value = value,
                innerTextField = it,
                singleLine = false,
                enabled = true,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                isError = false,
                placeholder = {},
                container = {}
            )
        },
        maxLines = 6,
        minLines = 6,
        textStyle = text12Medium.copy(
            color = Color.White,
        ),
        interactionSource = interactionSource,
        cursorBrush = SolidColor(Color.White),
    )
}
