/*
 * Renders a single-line email input on a Material 3 OutlinedTextField whose text and error flag
 * are owned by the caller, with every edit sent back through onEmailChange. A local format check,
 * isValidEmail, only gates submission: it colours and enables the trailing arrow button and the
 * keyboard Next action. The error state comes solely from emailError, independent of that check.
 * The trailing slot shows either the submit button or an animated clear button, never both.
 */
package com.telmevik.lagomvpn.uikit

import android.util.Patterns
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.resources.R

/**
 * Email input field component with validation support
 *
 * Features:
 * - Built-in clear button
 * - Error state with message display
 * - Keyboard submit support
 *
 * @param email Current email value
 * @param onEmailChange Called when email text changes
 * @param emailError Whether the email field should show error state
 * @param errorMessage Error message to display when emailError is true
 * @param enabled Whether the field is enabled
 * @param modifier Modifier for the text field
 * @param showSubmitButton Whether to show submit button in trailing icon
 * @param onSubmitClick Called when user submits (clicks button or presses Next key)
 */
@Composable
fun EmailTextField(
    email: String,
    onEmailChange: (String) -> Unit,
    emailError: Boolean,
    errorMessage: String?,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    showSubmitButton: Boolean = false,
    onSubmitClick: () -> Unit = {},
) {
    val isValidEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    OutlinedTextField(
        value = email,
        onValueChange = { newValue -> onEmailChange(newValue.replace(" ", "")) },
        modifier = modifier,
        enabled = enabled,
        placeholder = {
            Text(
                text = if (emailError) stringResource(R.string.login_email_placeholder) else stringResource(R.string.auth_email_input),
                color = if (emailError) getAppColors().textNegative else getAppColors().textSecondary,
            )
        },
        trailingIcon = {
            if (showSubmitButton) {
                // The submit control is a clickable Box rather than an IconButton. It takes clicks
                // only when the field is enabled and the address matches, so an invalid entry
                // shows the opaque background and ignores taps.
                Box(
                    modifier =
                        Modifier
                            .padding(end = 8.dp)
                            .size(width = 48.dp, height = 34.dp)
                            .background(
                                color = if (isValidEmail) getAppColors().bgAccent else getAppColors().bgOpaque,
                                shape = RoundedCornerShape(AppRadius.radius05),
                            )
                            .clickable(enabled = enabled && isValidEmail, onClick = onSubmitClick),
                    contentAlignment = Alignment.Center,
                ) {
                    // The arrow's tint is the same in every state, so only the Box background
                    // signals validity.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_arrow_right_20_dp),
                        contentDescription = "Submit email",
                        modifier = Modifier.size(20.dp),
                        tint = getAppColors().graphicSecondary,
                    )
                }
            } else {
                // The clear button fades and scales in as soon as any text exists, and out again
                // when the text becomes empty.
                AnimatedVisibility(
                    modifier = Modifier.size(24.dp),
                    visible = email.isNotEmpty(),
                    enter = fadeIn() + scaleIn(),
                    exit = fadeOut() + scaleOut(),
                ) {
                    // Clearing calls onEmailChange with an empty string directly, bypassing the
                    // space-stripping lambda, which would have nothing to strip anyway.
                    IconButton(onClick = { onEmailChange("") }) {
                        ComposableSingletonsEmailTextField.icon()
                    }
                }
            }
        },
        supportingText =
            if (emailError && errorMessage != null) {
                {
                    // Shown only when emailError is true and a message is supplied. An error flag
                    // with a null message still turns the field red, but puts no text below it.
                    Text(
                        text = errorMessage,
                        color = getAppColors().textNegative,
                        style = text12Medium,
                    )
                }
            } else {
                // Passing null rather than an empty lambda tells OutlinedTextField there is no
                // supporting content at all.
                null
            },
        isError = emailError,
        keyboardOptions =
            KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next,
            ),
        keyboardActions =
            KeyboardActions(
                onNext = {
                    if (isValidEmail && enabled) {
                        // The Next key applies the same gate as the submit button, whether or not
                        // showSubmitButton is true. A field without the arrow can therefore still
                        // submit from the keyboard.
                        onSubmitClick()
                    }
                },
            ),
        singleLine = true,
        shape = RoundedCornerShape(AppRadius.radius06),
        colors =
            OutlinedTextFieldDefaults.colors(
                focusedTextColor = if (emailError) getAppColors().textNegative else getAppColors().textPrimary,
                unfocusedTextColor = if (emailError) getAppColors().textNegative else getAppColors().textPrimary,
                errorTextColor = getAppColors().textNegative,
                focusedContainerColor = getAppColors().surface02,
                unfocusedContainerColor = getAppColors().surface02,
                cursorColor = if (emailError) getAppColors().textNegative else Color(0xFF6B4EFF),
                errorCursorColor = getAppColors().textNegative,
                focusedBorderColor = if (emailError) getAppColors().textNegative else Color(0xFF6B4EFF),
                unfocusedBorderColor = if (emailError) getAppColors().textNegative else getAppColors().surface02,
                errorBorderColor = getAppColors().textNegative,
            ),
    )
}

/**
 * Uses empty text and no error, so the preview shows the non-error placeholder and hides the clear
 * button; the submit button stays off by default.
 */
@Preview
@Composable
fun EmailTextFieldPreview() {
    AppTheme {
        EmailTextField(
            email = "",
            onEmailChange = {},
            emailError = false,
            errorMessage = null,
            enabled = true,
        )
    }
}
