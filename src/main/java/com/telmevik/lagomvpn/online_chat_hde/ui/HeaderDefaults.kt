/*
 * Renders the chat's top toolbar, titled with the staff member's name or a default support label,
 * with an overflow action that opens a modal bottom sheet. Opening the sheet first clears focus
 * and hides the keyboard. If the keyboard is still visible, a pending flag defers the opening
 * until a LaunchedEffect sees the IME gone. The sheet shows an FAQ row that hides the sheet and
 * then calls onClose. While notifications are off, it also shows a row that requests
 * POST_NOTIFICATIONS or opens the app's notification settings. Notification state is re-read
 * whenever the sheet composes and when the permission result arrives.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.telmevik.lagomvpn.extensions.isTPlus
import com.telmevik.lagomvpn.online_chat_hde.models.Staff
import com.telmevik.lagomvpn.uikit.LagomTitleToolbar
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.resources.R

import kotlinx.coroutines.launch

/**
 * Default chat-header implementation using [LagomTitleToolbar] + [LagomModalBottomSheet]
 * for the overflow menu. The sheet shows an FAQ row and, while notifications are
 * disabled, a row that requests the permission or opens the app's notification settings.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
internal fun HeaderFrameLagomToolbar(
    ui: ChatUIConfig,
    staff: Staff?,
    onClose: () -> Unit,
    panelBackground: Color = ui.colors.topPanelBackground,
) {
    // A null, empty or whitespace-only name such as "  " falls back to the support sender string.
    val title = staff?.name?.takeIf { it.isNotBlank() } ?: stringResource(R.string.support_sender_name)
    val context = LocalContext.current
    val sheetState = rememberModalBottomSheetState()
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Reading this inset makes the composable recompose when the keyboard shows or hides, which is
    // what re-keys the effect below.
    val isImeVisible = WindowInsets.isImeVisible
    var isSheetVisible by remember { mutableStateOf(false) }
    var pendingOpenSheet by remember { mutableStateOf(false) }
    // remember fixes this initial read for the composable's lifetime, so fresh values come only
    // from the sheet-open refresh and the permission callback.
    var notificationsEnabled by remember {
        mutableStateOf(NotificationManagerCompat.from(context).areNotificationsEnabled())
    }

    // The granted flag is ignored and the manager is queried instead, because app-level
    // notification blocking can keep notifications off even after the permission is granted.
    val requestNotificationsPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ ->
        notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    // Open the sheet only once the keyboard has actually disappeared.
    LaunchedEffect(isImeVisible, pendingOpenSheet) {
        // This completes the two-step open started in requestOpenSheet. Keyed on both values, the
        // effect reruns when the IME hides, and clearing the pending flag stops it from opening
        // the sheet a second time.
        if (pendingOpenSheet && !isImeVisible) {
            isSheetVisible = true
            pendingOpenSheet = false
        }
    }

    fun requestOpenSheet() {
        // This ignores repeat taps, so a second tap while the open is pending or the sheet is
        // showing does nothing.
        if (pendingOpenSheet || isSheetVisible) return
        focusManager.clearFocus(force = true)
        keyboardController?.hide()
        // isImeVisible is the value from the composition that created this function, which is why
        // the remembered reference at the toolbar is keyed on it.
        if (isImeVisible) {
            pendingOpenSheet = true
            return
        }
        isSheetVisible = true
    }

    if (isSheetVisible) {
        // This re-runs on every recomposition while the sheet is shown, so a change made in system
        // settings is picked up the next time the sheet appears.
        notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        // The lambda is remembered without keys, which is sufficient because it only writes the
        // delegated state holders and captures no changing values.
        val onDismiss: () -> Unit = remember {
            {
                pendingOpenSheet = false
                isSheetVisible = false
            }
        }
        LagomModalBottomSheet(sheetState, onDismiss) {
            SupportSheetItem(
                iconRes = R.drawable.ic_question,
                title = stringResource(R.string.support_context_faq_title),
                subtitle = stringResource(R.string.support_context_faq_subtitle),
                onClick = {
                    scope.launch {
                        // hide() suspends until the sheet's closing animation ends, so the flags
                        // are cleared and onClose runs only after the sheet has animated out.
                        sheetState.hide()
                        pendingOpenSheet = false
                        isSheetVisible = false
                        onClose()
                    }
                }
            )
            if (!notificationsEnabled) {
                SupportSheetItem(
                    iconRes = R.drawable.ic_bell_24_dp,
                    title = stringResource(R.string.support_context_notification_title),
                    subtitle = stringResource(R.string.support_context_notification_subtitle),
                    onClick = {
                        scope.launch {
                            sheetState.hide()
                            pendingOpenSheet = false
                            isSheetVisible = false
                            // The flags are cleared first, so the sheet is already gone when the
                            // permission dialog or the settings screen appears.
                            openNotificationsSettingsOrRequestPermission(context, requestNotificationsPermission)
                        }
                    }
                )
            }
        }
    }

    LagomTitleToolbar(
        modifier = Modifier
            .fillMaxWidth()
            .background(panelBackground),
        title = title,
        onBackClick = onClose,
        onRightActionClick = remember(focusManager, keyboardController, isImeVisible) { ::requestOpenSheet },
        rightActionIconRes = R.drawable.ic_overflow
    )
}

/**
 * Draws one fixed-height, fully clickable sheet row with a 24dp tinted icon, and a title and
 * subtitle column that takes the remaining width through weight.
 */
@Composable
private fun SupportSheetItem(
    iconRes: Int,
    title: String,
    subtitle: String,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .height(64.dp),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = appColors.graphicPrimary,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing01)
        ) {
            Text(
                text = title,
                color = appColors.textPrimary,
                style = text15Regular
            )
            Text(
                text = subtitle,
                color = appColors.textSecondary,
                style = text15Regular
            )
        }
    }
}

/**
 * When isTPlus() holds and POST_NOTIFICATIONS is not yet granted, this launches the runtime
 * request. In every other case it opens the app's notification settings, for example when
 * isTPlus() is false, or when the permission is granted but the user has switched notifications
 * off.
 */
private fun openNotificationsSettingsOrRequestPermission(
    context: Context,
    requestNotificationsPermission: ActivityResultLauncher<String>
) {
    if (isTPlus() &&
        ContextCompat.checkSelfPermission(
            context, Manifest.permission.POST_NOTIFICATIONS
        ) != PackageManager.PERMISSION_GRANTED
    ) {
        requestNotificationsPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        return
    }
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
    // The package extra tells the settings screen which app's notification page to open.
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    context.startActivity(intent)
}
