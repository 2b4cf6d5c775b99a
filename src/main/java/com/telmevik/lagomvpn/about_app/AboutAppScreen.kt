/*
 * Builds the about-app screen: a toolbar, the app icon and version, build and user-id lines taken
 * from the view model's state, a copy action, and two bottom buttons that hand off to the
 * privacy-policy and terms-of-use callbacks. Data flows one way: viewModel.viewState drives the
 * text lines, and one-off events from viewModel.eventFlow are collected and shown in a snackbar.
 * The copy action runs in a composition-scoped coroutine. It passes the platform clipboard and an
 * already localized confirmation string to the view model. The snackbar host sits in an outer Box
 * so it overlays the scaffold at the top of the screen.
 */
package com.telmevik.lagomvpn.about_app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.telmevik.lagomvpn.uikit.LagomTitleToolbar
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.resources.R
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun AboutAppScreen(
    onBackClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit = {},
    onTermsOfUseClick: () -> Unit = {},
    viewModel: AboutAppViewModel = koinViewModel(),
) {
    // remember keeps one host across recompositions, so a snackbar that is showing survives state
    // updates.
    val snackbarHostState = remember { SnackbarHostState() }
    val clipboard = LocalClipboard.current
    // Coroutines started here are cancelled when the screen leaves composition, which also cancels
    // an unfinished copy call.
    val scope = rememberCoroutineScope()

    val viewState by viewModel.viewState.collectAsState()
    // stringResource only works during composition, so the message is resolved here rather than
    // inside the click lambda or coroutine.
    val copiedMessage = stringResource(R.string.about_app_copied_success)

    // Keyed on the flow instance, so collection starts once and restarts only if a different flow
    // object is exposed. showSnackbar suspends until the snackbar is dismissed, so events are
    // shown one at a time in arrival order.
    LaunchedEffect(viewModel.eventFlow) {
        viewModel.eventFlow.collect {
            when (it) {
                is AboutAppEvent.ShowSnackbar -> {
                    snackbarHostState.showSnackbar(it.message)
                }
            }
        }
    }

    // The outer Box lets the SnackbarHost float above the scaffold at the top, instead of using
    // the scaffold's own snackbar slot.
    Box(modifier = Modifier.fillMaxSize()) {
        // Content window insets are zeroed, so system-bar spacing is applied by hand:
        // navigationBarsPadding on the bottom bar and statusBarsPadding on the snackbar host.
        Scaffold(
            topBar = {
                LagomTitleToolbar(
                    title = stringResource(R.string.settings_about_app),
                    onBackClick = onBackClick,
                )
            },
            bottomBar = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding(),
                    verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing02),
                ) {
                    AboutItemButton(
                        title = stringResource(R.string.privacy_policy_title),
                        onClick = onPrivacyPolicyClick,
                    )
                    AboutItemButton(
                        title = stringResource(R.string.terms_of_use_title),
                        onClick = onTermsOfUseClick,
                    )
                }
            },
            containerColor = appColors.bgPrimary,
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Color.Unspecified keeps the drawable's own colours instead of a single tint. The
                // null description marks the icon as decorative.
                Icon(
                    painter = painterResource(R.drawable.lagom_app_icon),
                    contentDescription = null,
                    modifier = Modifier
                        .size(120.dp)
                        .padding(bottom = AppSpacing.spacing06),
                    tint = androidx.compose.ui.graphics.Color.Unspecified,
                )
                // Each resource is a format string filled with one viewState field. The list is
                // rebuilt on every recomposition, so a new state value updates the text.
                val items = listOf(
                    stringResource(R.string.about_app_version, viewState.appVersion),
                    stringResource(R.string.about_app_build, viewState.appBuild),
                    stringResource(R.string.about_app_userid, viewState.userId),
                )
                for (item in items) {
                    Text(
                        text = item,
                        modifier = Modifier.padding(bottom = AppSpacing.spacing06),
                        textAlign = TextAlign.Center,
                        style = text15Regular,
                        color = appColors.textSecondary,
                    )
                }

                // clip comes before clickable so the ripple stays inside the circle. The padding
                // after clickable enlarges the touch area within that clipped shape.
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .clickable {
                            // The call runs inside launch so it may suspend, as the Compose
                            // clipboard API does, without blocking the click handler.
                            scope.launch {
                                viewModel.copyAllAppData(clipboard, copiedMessage)
                            }
                        }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_copy),
                        contentDescription = stringResource(R.string.button_copy),
                        modifier = Modifier.size(16.dp),
                        tint = appColors.textSecondary,
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = stringResource(R.string.button_copy),
                        style = text15Regular,
                        color = appColors.textSecondary,
                    )
                }
            }
        }

        // zIndex(1f) draws the host over the scaffold content, and statusBarsPadding keeps
        // snackbars below the status bar.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(alignment = Alignment.TopCenter)
                .zIndex(1f)
                .statusBarsPadding()
                .padding(top = AppSpacing.spacing06),
            snackbar = { snackbarData -> Snackbar(snackbarData) },
        )
    }
}

/**
 * A full-width, 64dp, square-cornered button with the screen background colour, so it reads as a
 * flat list row: a file icon followed by the title.
 */
@Composable
private fun AboutItemButton(
    title: String,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp),
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = appColors.bgPrimary,
            contentColor = appColors.textSecondary,
        ),
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_file_24_dp),
            contentDescription = null,
            tint = appColors.graphicPrimary,
        )
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the title all the remaining row width, so with TextAlign.Start it sits
        // at the left edge rather than being centred by the button.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = text15Regular,
            color = appColors.textPrimary,
            textAlign = TextAlign.Start,
        )
    }
}

/**
 * The preview supplies only the back callback and relies on the defaults for the other callbacks
 * and the view model.
 */
@Preview
@Composable
fun PreviewAboutAppScreen() {
    AppTheme {
        AboutAppScreen(onBackClick = {})
    }
}
