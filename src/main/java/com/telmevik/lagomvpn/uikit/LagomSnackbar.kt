/*
 * Pairs the snackbar helpers with the composable that draws them. The two suspend extensions on
 * SnackbarHostState queue a message on the host: showAppSnackbar wraps it in AppSnackbarVisuals,
 * so a slot can read its type by casting the visuals, and showCustomSnackbar uses the plain
 * Material3 visuals. Each call returns Dismissed or ActionPerformed once the snackbar goes away.
 * The host then passes SnackbarData to its snackbar slot, where CustomSnackbar draws the message
 * and the action; LagomSnackbar is the slot the settings screen uses.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.SnackbarVisuals
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.settings.ComposableSingletonsSettingsScreen
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular

/**
 * Snackbar visuals that carry a [SnackType], so the snackbar slot can pick its look from the type.
 */
class AppSnackbarVisuals(
    override val message: String,
    val type: SnackType,
    override val actionLabel: String? = null,
    override val duration: SnackbarDuration = SnackbarDuration.Short,
    override val withDismissAction: Boolean = false,
) : SnackbarVisuals

/**
 * Shows a snackbar of the given [type] and suspends until it is dismissed or its time runs out.
 */
suspend fun SnackbarHostState.showAppSnackbar(
    message: String,
    type: SnackType,
    duration: SnackbarDuration = SnackbarDuration.Short,
): SnackbarResult = showSnackbar(AppSnackbarVisuals(message = message, type = type, duration = duration))

/**
 * Shows a snackbar without a type, with an optional action; the result tells whether the action
 * was tapped.
 */
suspend fun SnackbarHostState.showCustomSnackbar(
    message: String,
    actionLabel: String? = null,
    duration: SnackbarDuration = SnackbarDuration.Short,
): SnackbarResult = showSnackbar(message = message, actionLabel = actionLabel, duration = duration)

/**
 * The kit's snackbar: the message with an optional leading icon, and the action label, when the
 * visuals have one, as a button that performs the action.
 */
@Composable
fun CustomSnackbar(
    snackbarData: SnackbarData,
    containerColor: Color = appColors.surface02,
    contentColor: Color = appColors.textPrimary,
    icon: Painter? = null,
    iconTint: Color = contentColor,
    actionColor: Color = appColors.textAccent,
    modifier: Modifier = Modifier,
) {
    // With no action label the action lambda is null, so Snackbar reserves no action slot; a label
    // makes the TextButton appear.
    val actionLabel = snackbarData.visuals.actionLabel
    // The horizontal padding goes on the outer modifier, insetting the whole card from the screen
    // edges.
    Snackbar(
        modifier = modifier.padding(horizontal = AppSpacing.spacing06),
        action = actionLabel?.let { label ->
            {
                // performAction dismisses the snackbar and makes the suspended show call return
                // ActionPerformed.
                TextButton(onClick = { snackbarData.performAction() }) {
                    Text(text = label, color = actionColor, style = text14Medium)
                }
            }
        },
        shape = RoundedCornerShape(AppRadius.radius05),
        containerColor = containerColor,
        contentColor = contentColor,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is drawn only when a painter is passed; because padding comes before size,
            // the gap to the text sits outside the 20dp icon.
            icon?.let {
                Icon(
                    painter = it,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = AppSpacing.spacing03)
                        .size(20.dp),
                    tint = iconTint,
                )
            }
            // Only the message is read from the visuals here, so the type an AppSnackbarVisuals
            // carries does not change this layout.
            Text(text = snackbarData.visuals.message, color = contentColor, style = text14Regular)
        }
    }
}

/**
 * The settings screen's snackbar slot; its body stands in [ComposableSingletonsSettingsScreen].
 */
@Composable
fun LagomSnackbar(snackbarData: SnackbarData) = ComposableSingletonsSettingsScreen.snackbar(snackbarData)
