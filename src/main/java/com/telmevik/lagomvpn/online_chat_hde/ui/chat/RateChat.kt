/*
 * Renders a chat-rating form in Jetpack Compose and a completion screen. RateChat keeps the chosen
 * score and the comment text as remembered state, wraps them in small scope objects, and hands a
 * RateChatFrame of slot lambdas to a frame composable that decides the layout. A tap in any rating
 * widget reports an integer through onRateChange, which writes the score state, so the scopes and
 * the frame are rebuilt with the new value. Comment edits go through a handler that truncates to
 * maxRateCommentLength and refreshes a length indicator. The submit slot reaches the receiver's
 * onSubmit with the score and comment.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope
import com.telmevik.lagomvpn.online_chat_hde.R
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault

/**
 * Every slot has a default, so calling RateChat() with no arguments gives the stock form, as the
 * preview does. Each slot runs against its own scope object, so a custom slot sees only the values
 * that scope exposes.
 */
@Composable
internal fun RateChatScope.RateChat(
    title: @Composable ChatUIScope.() -> Unit = { RateTextDefault(ui.texts.rateTitle) },
    rateButtons: @Composable RateButtonsScope.() -> Unit = { RateButtons() },
    leaveCommentText: @Composable ChatUIScope.() -> Unit = { RateTextDefault(ui.texts.rateComment) },
    commentField: @Composable RateChatTextField.() -> Unit = { RateCommentTextField(text, onTextChange) },
    submitButton: @Composable RateSubmitScope.() -> Unit = { RateSubmitDefault() },
    frame: @Composable (RateChatScope.(chat: RateChatFrame) -> Unit) = { RateChatFrameDefault(it) }
) {
    // Zero means no score is picked yet. Every widget numbers its options from 1, so at 0 no
    // option is highlighted.
    val rate = remember { mutableIntStateOf(0) }
    // Remembered without keys, so the same lambda instance survives recomposition and can be
    // handed to each rebuilt buttonsScope.
    val onRateChange = remember { { selectedRate: Int -> rate.intValue = selectedRate } }

    val comment = remember { mutableStateOf("") }
    // Starts as "0/max", for example "0/1000" when the limit is 1000.
    val indicator = remember { mutableStateOf("0/$maxRateCommentLength") }
    // Truncates before storing and builds the indicator from the stored text, so the two always
    // agree. For example, with a limit of 5, typing "abcdefg" stores "abcde" and shows "5/5".
    val onTextChange = remember(this) {
        { newText: String ->
            if (newText.length > maxRateCommentLength) comment.value =
                newText.substring(0, maxRateCommentLength)
            else comment.value = newText
            indicator.value = "${comment.value.length}/$maxRateCommentLength"
        }
    }

    // Rate and comment are captured when the scope is created; onSubmit reads the latest state.
    val rateSubmitScope = remember(comment.value, rate.intValue) {
        // Delegating ChatUIScope to the receiver gives submit slots access to ui without passing
        // it in.
        object : RateSubmitScope, ChatUIScope by this {

            override val rate: Int = rate.intValue

            override val comment: String = comment.value

            override val onSubmit = { this@RateChat.onSubmit(rate.intValue, comment.value) }

        }
    }
    // Delegates the whole RateChatScope, so RateButtons can read format and maxRate. The object is
    // rebuilt only when the score changes.
    val buttonsScope = remember(rate.intValue) {
        object : RateButtonsScope, RateChatScope by this {
            override val rate: Int = rate.intValue
            override val onRateChange: (value: Int) -> Unit = onRateChange
        }
    }
    // The indicator is read when this object is built. The keyed text and the indicator are set in
    // the same handler call, so they stay in step. Once the text is at the limit, further typing
    // leaves comment.value unchanged, so the object is not rebuilt.
    val textScope = remember(comment.value) {
        object : RateChatTextField, ChatUIScope by this {

            override val indicator: String = indicator.value

            override val text: String = comment.value

            override val onTextChange: (newText: String) -> Unit = onTextChange

        }
    }

    // Keyed on all three scopes, so each slot lambda always calls into the current scope. Title
    // and leave-comment text run on the RateChat receiver itself.
    val chatFrame = remember(textScope, buttonsScope, rateSubmitScope) {
        object : RateChatFrame {

            override val title: @Composable () -> Unit = { this@RateChat.title() }
            override val rateButtons: @Composable () -> Unit = { buttonsScope.rateButtons() }
            override val leaveCommentText: @Composable () -> Unit = { this@RateChat.leaveCommentText() }
            override val commentField: @Composable () -> Unit = { textScope.commentField() }
            override val submitButton: @Composable () -> Unit = { rateSubmitScope.submitButton() }
        }
    }

    // All layout is left to frame.
    frame(chatFrame)
}

/**
 * Picks the widget from the format string. An unrecognised format draws nothing. The format is
 * passed on only where one widget serves several formats, and maxRate is used only by the point
 * formats.
 */
@Composable
internal fun RateButtonsScope.RateButtons() {
    when (format) {
        "smiles3" -> PositiveNeutralNegativeRate(rate, onRateChange)
        "smiles2", "thumbs" -> PositiveNegativeRate(format, rate, onRateChange)
        "stars", "numbers", "smiles", "hearts" -> PointRate(format, rate, maxRate, onRateChange)
    }
}

/**
 * Draws two equal-width tiles. Item 1 is the negative choice and item 2 the positive one, and each
 * tap reports that number.
 */
@Composable
internal fun ChatUIScope.PositiveNegativeRate(
    info: String,
    value: Int,
    onChange: (value: Int) -> Unit,
    colorBad: Color = ui.colors.rateBad,
    colorGood: Color = ui.colors.rateGood,
    defaultColor: Color = ui.colors.rateDefault,
    iconSelectedColor: Color = ui.colors.rateIconSelected,
    iconDefaultColor: Color = ui.colors.rateIconDefault,
    imageSize: Dp = 42.dp
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
    ) {
        listOf(1, 2).forEach { item ->
            val shape = RoundedCornerShape(8.dp)
            // Only the selected tile is coloured, bad for 1 and good for 2. The other tile keeps
            // defaultColor.
            val currentRate = if (value == item) {
                if (item == 1) colorBad else colorGood
            } else defaultColor

            // indication = null removes the press ripple. The click lambda is remembered per item
            // and recreated only when onChange changes.
            Surface(
                modifier = Modifier
                    .padding(4.dp)
                    .weight(1f)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = remember(onChange, item) { { onChange(item) } }
                    ),
                shape = shape,
                color = currentRate,
            ) {
                // "thumbs" gets like and dislike icons. Any other info value, such as "smiles2",
                // gets the good and bad smiles.
                val currentPainter = if (info == "thumbs") {
                    if (item == 2) R.drawable.like else R.drawable.dislike
                } else {
                    if (item == 2) R.drawable.smile_good else R.drawable.smile_bad
                }
                Image(
                    modifier = Modifier
                        .size(imageSize)
                        .padding(4.dp),
                    imageVector = ImageVector.vectorResource(currentPainter),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(
                        color = if (value == item) iconSelectedColor else iconDefaultColor
                    )
                )
            }
        }
    }
}

/**
 * Same tile layout as the two-option widget, with 1 as negative, 2 as neutral and 3 as positive.
 */
@Composable
internal fun ChatUIScope.PositiveNeutralNegativeRate(
    value: Int,
    onChange: (value: Int) -> Unit,
    colorBad: Color = ui.colors.rateBad,
    colorMiddle: Color = ui.colors.rateNeutral,
    colorGood: Color = ui.colors.rateGood,
    defaultColor: Color = ui.colors.rateDefault,
    iconSelectedColor: Color = ui.colors.rateIconSelected,
    iconDefaultColor: Color = ui.colors.rateIconDefault,
    imageSize: Dp = 42.dp
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
    ) {
        listOf(1, 2, 3).forEach { item ->
            val shape = RoundedCornerShape(8.dp)
            // A selected tile takes the colour of its meaning. An unselected tile stays
            // defaultColor.
            val currentRate = if (value == item) {
                when (item) {
                    1 -> colorBad
                    3 -> colorGood
                    else -> colorMiddle
                }
            } else defaultColor

            Surface(
                modifier = Modifier
                    .padding(4.dp)
                    .weight(1f)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = remember(onChange, item) { { onChange(item) } }
                    ),
                shape = shape,
                color = currentRate,
            ) {
                val currentPainter = when (item) {
                    2 -> R.drawable.smile_neutral
                    3 -> R.drawable.smile_good
                    else -> R.drawable.smile_bad
                }
                Image(
                    modifier = Modifier
                        .size(imageSize)
                        .padding(4.dp),
                    imageVector = ImageVector.vectorResource(currentPainter),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(
                        color = if (value == item) iconSelectedColor else iconDefaultColor
                    )
                )
            }
        }
    }
}

/**
 * Draws maxScore equal-width cells numbered from 1. If maxScore is below 1 the range is empty and
 * the Row stays empty.
 */
@Composable
internal fun ChatUIScope.PointRate(
    info: String,
    value: Int,
    maxScore: Int,
    onChange: (value: Int) -> Unit,
    heartsColor: Color = ui.colors.rateHearts,
    smileColor: Color = ui.colors.rateSmiles,
    starColor: Color = ui.colors.rateStars,
    defaultColor: Color = ui.colors.rateDefault,
    numberFontSize: TextUnit = 20.sp,
    numberSelectedTextColor: Color = ui.colors.rateIconSelected,
    numberDefaultTextColor: Color = ui.colors.rateIconDefault,
    numberSelectedBackground: Color = ui.colors.userMessageBackground,
    imagesSize: Dp = 36.dp,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
    ) {
        for (point in 1..maxScore) {
            // Number cells highlight only the exact match. Icon cells below instead fill every
            // point up to the score.
            if (info == "numbers") {
                Box(
                    modifier = Modifier
                        .padding(4.dp)
                        .weight(1f)
                ) {
                    // Clip comes before clickable and background, so both the ripple and the fill
                    // keep the rounded shape. Unlike the icon cells, this keeps the default press
                    // indication.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(shape = RoundedCornerShape(8.dp))
                            .clickable(onClick = remember(onChange, point) { { onChange(point) } })
                            .background(
                                if (value == point) numberSelectedBackground else defaultColor
                            )
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            modifier = Modifier.fillMaxWidth(),
                            text = point.toString(),
                            color = if (value == point) numberSelectedTextColor else numberDefaultTextColor,
                            fontSize = numberFontSize,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            } else {
                // "hearts" and "smiles" have their own icon. Every other format, including
                // "stars", falls to the star icon.
                val currentPainter = when (info) {
                    "hearts" -> R.drawable.heart
                    "smiles" -> R.drawable.smile_good
                    else -> R.drawable.star
                }

                val currentColor = when (info) {
                    "hearts" -> heartsColor
                    "smiles" -> smileColor
                    else -> starColor
                }

                // Cumulative fill. For example, with value 3 and maxScore 5, points 1 to 3 are
                // tinted and points 4 and 5 stay defaultColor.
                val currentRate = if (point <= value) {
                    currentColor
                } else defaultColor

                Image(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(imagesSize)
                        .weight(1f)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = remember(onChange, point) { { onChange(point) } }
                        ),
                    imageVector = ImageVector.vectorResource(currentPainter),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(currentRate)
                )
            }
        }
    }
}

/**
 * Passes the text straight to onChange. Truncation happens only when RateChat's default slot wires
 * this to onTextChange.
 */
@Composable
internal fun ChatUIScope.RateCommentTextField(
    text: String,
    onChange: (newText: String) -> Unit,
    textColor: Color = ui.colors.ticketSubText,
    shape: RoundedCornerShape = ui.dimensions.ticketFieldsCorners,
    borderWidth: Dp = 1.dp,
    borderDefaultColor: Color = ui.colors.ticketFieldDisabled,
    backgroundDefaultColor: Color = ui.colors.inputFieldBackground,
    borderFocusedColor: Color = ui.colors.userMessageBackground,
    fontSize: TextUnit = ui.dimensions.messageFontSize,
    contentPadding: PaddingValues = PaddingValues(horizontal = 8.dp, vertical = 6.dp)
) {
    // The same source is handed to BasicTextField, so its focus events drive isFocused and the
    // border colour.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val currentBorder = if (isFocused) borderFocusedColor else borderDefaultColor
    // The decoration box draws only the inner field. There is no placeholder or indicator here,
    // and the field grows without a line limit.
    BasicTextField(
        text,
        onValueChange = onChange,
        modifier = Modifier
            .fillMaxHeight()
            .fillMaxWidth()
            .clip(shape)
            .border(BorderStroke(borderWidth, currentBorder), shape)
            .background(backgroundDefaultColor)
            .padding(contentPadding),
        singleLine = false,
        textStyle = LocalTextStyle.current.copy(
            color = textColor,
            fontSize = fontSize
        ),
        cursorBrush = SolidColor(borderDefaultColor),
        maxLines = Int.MAX_VALUE,
        interactionSource = interactionSource,
        decorationBox = { innerTextField -> innerTextField() }
    )

}

/**
 * Fills the whole area with the background colour and centres the completion text.
 */
@Composable
internal fun ChatUIScope.RateCompleted() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ui.colors.background),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = ui.texts.ratingComplete,
            color = ui.colors.serverMessageText,
            fontSize = ui.dimensions.messageFontSize,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * The "numbers" format with maxRate 5 previews five number cells. The submit and cancel callbacks
 * do nothing.
 */
@Preview
@Composable
internal fun RateChatPreview() {
    (object : RateChatScope {
        override val maxRateCommentLength: Int = 1000
        override val format: String = "numbers"
        override val maxRate: Int = 5
        override val onSubmit: (Int, String) -> Unit = { _, _ -> }

        override val onCancel: () -> Unit = { }
        override val ui: ChatUIConfig = ChatUIConfigDefault
    }).RateChat()
}
