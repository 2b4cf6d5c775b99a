/*
 * A text input for ticket forms, built on BasicTextField with a custom decoration box that lays
 * out an optional tinted icon, a placeholder shown while the text is empty, and the editable text.
 * Focus is tracked through a remembered interaction source passed to BasicTextField, and together
 * with the showError flag it chooses the border colour. The background switches only on showError.
 * The caller owns the text: it passes the current value in and gets edits back through onChange.
 * Shape, colours and font size default to values from the ChatUIScope's ui.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope

/**
 * The field keeps no text state of its own, so onChange must feed the new value back into text, or
 * typed characters never appear. maxLines also sets singleLine: 1 gives a single-line field, while
 * 4 allows up to four lines.
 */
@Composable
fun ChatUIScope.TicketTextField(
    text: String,
    onChange: (String) -> Unit,
    placeholder: String,
    icon: Int? = null,
    showError: Boolean,
    maxLines: Int = 1,
    alignment: Alignment.Vertical = Alignment.CenterVertically,
    maxHeight: Boolean = false,
    shape: RoundedCornerShape = ui.dimensions.ticketFieldsCorners,
    borderWidth: Dp = 1.dp,
    borderErrorColor: Color = ui.colors.errorPrimary,
    borderDefaultColor: Color = ui.colors.ticketFieldDisabled,
    backgroundErrorColor: Color = ui.colors.inputFieldWithErrorBackground,
    backgroundDefaultColor: Color = ui.colors.inputFieldBackground,
    borderFocusedColor: Color = ui.colors.userMessageBackground,
    placeholderColor: Color = ui.colors.ticketFieldDisabled,
    subTextColor: Color = ui.colors.ticketSubText,
    fontSize: TextUnit = ui.dimensions.messageFontSize,
    contentPadding: PaddingValues = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
) {
    // Remembered so the same source survives recomposition and the focus state it collects stays
    // consistent.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Error wins over focus, so a focused field with showError true still gets the error border.
    val borderColor = when {
        showError -> borderErrorColor
        isFocused -> borderFocusedColor
        else -> borderDefaultColor
    }

    // Placed at the start of the modifier chain; with maxHeight false it adds nothing.
    val clickModifier = if (maxHeight) Modifier.fillMaxHeight() else Modifier

    // Copying the ambient style keeps every attribute from LocalTextStyle except colour and size.
    val textStyle = LocalTextStyle.current.copy(
        color = subTextColor,
        fontSize = fontSize,
    )

    // Clip comes before background, so the fill follows the rounded shape, and padding comes last
    // so content sits inside the border. The cursor always uses borderDefaultColor, whatever the
    // focus or error state.
    BasicTextField(
        value = text,
        onValueChange = onChange,
        modifier = clickModifier
            .fillMaxWidth()
            .clip(shape)
            .border(BorderStroke(borderWidth, borderColor), shape)
            .background(if (showError) backgroundErrorColor else backgroundDefaultColor)
            .padding(contentPadding),

        // стиль текста
        textStyle = textStyle,
        singleLine = maxLines == 1,
        maxLines = maxLines,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(borderDefaultColor),

        // вся визуальная обёртка, здесь кладём и placeholder, и иконку
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = alignment
            ) {
                // иконка
                icon?.let {
                    // icon is a resource id loaded as a vector, drawn in a fixed 20 by 26 dp area
                    // and tinted with the placeholder colour; contentDescription is null so
                    // accessibility services skip it.
                    Image(
                        imageVector = ImageVector.vectorResource(it),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp, 26.dp),
                        contentScale = ContentScale.FillWidth,
                        colorFilter = ColorFilter.tint(placeholderColor)
                    )
                }
                // внутренний текстовый блок
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // показываем плейсхолдер, только если строка пустая
                    if (text.isEmpty()) {
                        // The placeholder shares the Box with innerTextField, so both start at
                        // CenterStart and overlap; once text is non-empty only the typed text
                        // remains.
                        Text(
                            text = placeholder,
                            color = placeholderColor,
                            fontSize = fontSize
                        )
                    }
                    // сам редактируемый текст
                    innerTextField()
                }
            }
        }
    )
}
