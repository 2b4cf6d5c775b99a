package com.telmevik.lagomvpn.onboarding.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.onboarding.R
import com.telmevik.lagomvpn.uikit.theme.app.appColors

/**
 * Shared layout for login steps:
 * a circular back button at the top, followed by a column that holds the step content
 */
@Composable
private fun AllButtonsStepContainer(
    onBackClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Offset moves only where the button is drawn, not the space it takes. Clip comes before
    // background so the fill is circular; reversed, the fill would be square.
    IconButton(
        onClick = onBackClick,
        modifier = Modifier
            .offset(x = -16.dp)
            .size(40.dp)
            .clip(CircleShape)
            .background(appColors.bgOpaque),
    ) {
        // A 24dp icon centred in the 40dp button leaves 8dp on each side.
        Icon(
            painter = painterResource(R.drawable.ic_icon_arrow_back),
            contentDescription = stringResource(R.string.auth_back),
            modifier = Modifier.size(24.dp),
            tint = appColors.textIcColorPrimary
        )
    }

    // The button and column are emitted straight into the caller's layout, so the caller's parent
    // decides how they stack.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
        content = content
    )
}
