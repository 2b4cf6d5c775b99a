/*
 * Renders a login heading as a title in the primary text color stacked over a subtitle in the
 * secondary color, each with an overridable text style.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium

@Composable
fun LoginFormTitle(
    title: String,
    subtitle: String,
    titleStyle: TextStyle = text24Medium,
    subtitleStyle: TextStyle = text14Medium,
    modifier: Modifier = Modifier,
) {
    // The title ignores the caller's modifier and gets only a fixed bottom padding, which spaces
    // it from the subtitle.
    Text(
        text = title,
        color = getAppColors().textPrimary,
        style = titleStyle,
        modifier = Modifier.padding(bottom = AppSpacing.spacing03),
    )
    // The caller's modifier applies to the subtitle alone.
    Text(
        text = subtitle,
        color = getAppColors().textSecondary,
        style = subtitleStyle,
        modifier = modifier,
    )
}
