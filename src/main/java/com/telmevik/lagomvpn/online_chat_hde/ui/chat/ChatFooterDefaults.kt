/*
 * Builds the bottom input area of a chat screen in Jetpack Compose. ChatFooterDefault is the entry
 * point: it shows either a rounded panel with a text field, a divider, a file-pick button and a
 * send button, or an error banner once the connection has been lost for longer than a configured
 * delay. The message text is hoisted, so the caller holds it and receives every edit, and the send
 * button clears it through the same callback after passing it on. Opening the file picker waits
 * until the soft keyboard is gone, using a pending flag shared by the button's callback and an
 * effect keyed on keyboard visibility. Sizes, colours, texts and the send icon come from
 * ChatUIConfig.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

import kotlinx.coroutines.delay

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChatFooterDefault(
    modifier: Modifier = Modifier,
    ui: ChatUIConfig,
    isConnected: Boolean,
    messageText: String,
    onMessageTextChange: (String) -> Unit,
    onFileExpandedChange: (Boolean) -> Unit,
    onSendMessage: (String) -> Unit,
) {
    // Follows isConnected at once on reconnect but only after a delay on disconnect. It is
    // remembered without a key, so the first composition sets its start value and after that only
    // the effect below changes it.
    val effectiveConnected = remember { mutableStateOf(isConnected) }
    val isPendingOpenFilePicker = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val imeVisible = WindowInsets.isImeVisible

    // A change of isConnected restarts this effect and cancels a delay still running. Example: the
    // connection drops and returns before disconnectDelay ends, so the delayed coroutine is
    // cancelled and the banner never shows.
    LaunchedEffect(isConnected) {
        if (isConnected) {
            effectiveConnected.value = true
        } else {
            delay(ui.times.disconnectDelay)
            effectiveConnected.value = false
        }
    }
    // Opens the file picker once the keyboard has been hidden
    LaunchedEffect(key1 = imeVisible, key2 = isPendingOpenFilePicker.value) {
        // Without a pending request, keyboard show and hide events are ignored here.
        if (!isPendingOpenFilePicker.value) return@LaunchedEffect
        // While the keyboard is still up this run does nothing and waits for imeVisible to turn
        // false. Clearing the flag after opening keeps later keyboard changes from opening the
        // picker again.
        if (!imeVisible) {
            onFileExpandedChange(true)
            isPendingOpenFilePicker.value = false
        }
    }

    // navigationBarsPadding and imePadding keep the footer above the system navigation bar and the
    // keyboard.
    Box(modifier = modifier
        .fillMaxWidth()
        .navigationBarsPadding()
        .imePadding()
        .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 16.dp),
        contentAlignment = Alignment.BottomCenter) {
        // Reads the delayed state, not isConnected, so short drops do not swap the panel for the
        // banner.
        if (effectiveConnected.value) {
            Column(modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(color = appColors.surface01)
                .border(
                    width = 2.dp, color = appColors.bgTertiary, shape = RoundedCornerShape(12.dp)
                )
                .padding(bottom = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(32.dp)
                    .padding(horizontal = ui.dimensions.bottomPanelPadding),
                    contentAlignment = Alignment.TopStart) {
                    TextInput(
                        ui = ui,
                        messageText = messageText,
                        onMessageTextChange = onMessageTextChange
                    )
                }
                ChatBottomDivider(ui = ui, color = appColors.bgTertiary)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .padding(horizontal = AppSpacing.spacing03),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Passes 0.dp padding, so the icon fills the button box more fully than with
                    // the default panel padding.
                    FilePickButton(
                        ui = ui, onFileExpandedChange = { expand ->
                            fun requestOpenFilePicker() {
                                // Ignores repeat taps while a request is already waiting for the
                                // keyboard to close.
                                if (isPendingOpenFilePicker.value) return
                                // Focus is cleared and the keyboard hidden first so the picker
                                // does not open on top of the keyboard.
                                focusManager.clearFocus(force = true)
                                keyboardController?.hide()
                                // imeVisible is the value read in this composition. If the
                                // keyboard was up, the flag hands the opening over to the effect
                                // above, and it opens the picker once imeVisible turns false.
                                if (imeVisible) {
                                    isPendingOpenFilePicker.value = true
                                } else {
                                    onFileExpandedChange(true)
                                }
                            }
                            if (expand) {
                                requestOpenFilePicker()
                            } else {
                                // Collapsing also drops any pending request, so the picker does
                                // not open later after the keyboard closes.
                                isPendingOpenFilePicker.value = false
                                onFileExpandedChange(false)
                            }
                        }, padding = 0.dp
                    )
                    // The weighted spacer takes the free width, which pushes the send button to
                    // the end of the row.
                    Box(modifier = Modifier.weight(1f))
                    SendMessageButton(
                        ui = ui,
                        messageText = messageText,
                        onMessageTextChange = onMessageTextChange,
                        onSendMessage = onSendMessage
                    )
                }

            }
        } else {
            NoInternetBanner(ui = ui)
        }
    }
}

/**
 * Draws a full-width line of the given height. The footer passes bgTertiary in place of the
 * configured bottomDivider colour.
 */
@Composable
fun ChatBottomDivider(
    ui: ChatUIConfig,
    color: Color = ui.colors.bottomDivider,
    height: Dp = 1.dp,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(color)
    )
}

/**
 * A 40dp round button. Each tap reports true, which asks the caller to expand the file area.
 */
@Composable
fun FilePickButton(
    ui: ChatUIConfig,
    onFileExpandedChange: (Boolean) -> Unit,
    color: Color = appColors.textTertiary,
    ripple: Color = ui.colors.userMessageBackground,
    padding: Dp = ui.dimensions.bottomPanelPadding,
    logo: Int = R.drawable.ic_add_24_dp,
    size: Dp = ui.dimensions.logoSize,
) {

    val modifier =
        Modifier
            .size(40.dp)
            .clip(RoundedCornerShape(32.dp))
            .background(appColors.surface01)

    // Remembered so the ripple's press state survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    val indication = ripple(color = ripple)

    Box(modifier = modifier
        .clickable(
            interactionSource = interactionSource, indication = indication, onClick = {
                onFileExpandedChange(true)
            }
        )
        .padding(padding), contentAlignment = Alignment.Center) {

        // The drawable is tinted with color, so the icon's own colours are replaced.
        val imageVector = ImageVector.vectorResource(id = logo)
        Image(
            imageVector = imageVector,
            contentDescription = null,
            modifier = Modifier.size(size),
            colorFilter = ColorFilter.tint(color = color)
        )
    }
}

/**
 * A single BasicTextField with white text and cursor whose value and edits belong to the caller.
 */
@Composable
fun TextInput(
    ui: ChatUIConfig, messageText: String, onMessageTextChange: (String) -> Unit

) {
    val textStyle = TextStyle(
        color = Color.White, fontSize = ui.dimensions.messageFontSize
    )
    val cursorBrush = SolidColor(Color.White)

    val modifier =
        Modifier
            .background(Color.Transparent)
            .fillMaxWidth()
            .heightIn(min = 32.dp)

    BasicTextField(
        value = messageText,
        onValueChange = onMessageTextChange,
        modifier = modifier,
        textStyle = textStyle,
        cursorBrush = cursorBrush,
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = ui.dimensions.logoSize),
                contentAlignment = Alignment.CenterStart
            ) {
                // The placeholder is drawn before innerTextField, so the field sits over it. It
                // disappears with the first character typed, including a space.
                if (messageText.isEmpty()) {
                    Text(
                        text = ui.texts.messagePlaceholder,
                        color = ui.colors.messagePlaceholder,
                        fontSize = ui.dimensions.messageFontSize
                    )
                }
                innerTextField()
            }
        }
    )
}


@Composable
fun SendMessageButton(
    ui: ChatUIConfig,
    messageText: String,
    onMessageTextChange: (String) -> Unit,
    onSendMessage: (String) -> Unit,
    logo: Int = ui.media.sendMessageLogo,
    color: Color = Color.White,
    size: Dp = ui.dimensions.logoSize,
    padding: Dp = 8.dp,
    ripple: Color = ui.colors.userMessageBackground
) {

    // Whitespace alone does not enable sending. For example, "  " trims to "" and stays disabled,
    // while " hi " is enabled but is sent untrimmed.
    val isSendEnabled = messageText.trim().isNotEmpty()

    val modifier =
        Modifier
            .size(40.dp)
            .clip(RoundedCornerShape(32.dp))
            .background(appColors.bgOpaque)

    val interactionSource = remember { MutableInteractionSource() }
    val rippleIndication = ripple(color = ripple)
    Box(modifier = modifier
        .clickable(
            interactionSource = interactionSource,
            indication = rippleIndication,
            onClick = {
                if (isSendEnabled) {
                    // Sends first and then clears the caller's text through onMessageTextChange,
                    // so the field empties only after a send.
                    onSendMessage(messageText)
                    onMessageTextChange("")
                }
            }
        )
        .padding(padding), contentAlignment = Alignment.Center) {

        val drawableRes = logo
        val imageVector = ImageVector.vectorResource(id = drawableRes)
        // When sending is disabled the tint drops to half alpha, and taps are still taken but do
        // nothing.
        Image(
            imageVector = imageVector,
            contentDescription = null,
            modifier = Modifier.size(size),
            colorFilter = ColorFilter.tint(
                color = if (isSendEnabled) color else color.copy(alpha = 0.5f)
            )
        )
    }
}

/**
 * A full-width error strip with centred text. All styling defaults come from ChatUIConfig.
 */
@Composable
fun NoInternetBanner(
    ui: ChatUIConfig,
    background: Color = ui.colors.errorPrimary,
    color: Color = ui.colors.errorSecondary,
    text: String = ui.texts.connectionError,
    fontSize: TextUnit = ui.dimensions.messageFontSize,
    padding: Dp = ui.dimensions.bottomPanelPadding,
    minHeight: Dp = ui.dimensions.logoSize,
) {
    // padding comes before heightIn, so the minimum applies inside the padding. With a 24dp
    // minHeight and 8dp padding, the banner is at least 40dp tall.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(background)
            .padding(padding)
            .heightIn(min = minHeight), contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = color,
            fontSize = fontSize,
            textAlign = TextAlign.Center
        )
    }

}
