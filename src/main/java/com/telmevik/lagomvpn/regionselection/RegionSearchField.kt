/*
 * Draws a single-line, stateless search input for the region list. The caller owns the query
 * string and gets every edit through onQueryChange, and it must feed the new value back into query
 * or typed text will not appear. BasicTextField does the editing, and its decorationBox draws the
 * rounded background, a search icon and a placeholder around the real input.
 */
package com.telmevik.lagomvpn.regionselection

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.resources.R

@Composable
internal fun RegionSearchField(
    query: String,
    onQueryChange: (String) -> Unit,
) {
    // onQueryChange is passed straight through, so nothing is trimmed or filtered here: leading
    // spaces and all other typed text reach the caller unchanged.
    BasicTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        textStyle = text14Regular.copy(color = appColors.textPrimary),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        cursorBrush = SolidColor(appColors.textPrimary),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(appColors.bgOpaque, RoundedCornerShape(AppRadius.radius06))
                    .padding(
                        start = AppSpacing.spacing06,
                        end = AppSpacing.spacing03,
                        top = AppSpacing.spacing05,
                        bottom = AppSpacing.spacing05,
                    ),
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null contentDescription keeps this decorative icon out of accessibility
                // output.
                Icon(
                    painter = painterResource(R.drawable.ic_search_24),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = appColors.textSecondary,
                )
                // weight(1f) gives the text area all the width left after the icon and padding,
                // and the Box stacks the placeholder and the input in the same spot.
                Box(
                    modifier = Modifier.weight(1f),
                ) {
                    // Placeholder shown while the query is blank
                    if (query.isBlank()) {
                        // Because the check uses isBlank, a query of only spaces still shows the
                        // placeholder. It is drawn before the input, so the cursor stays on top.
                        Text(
                            text = stringResource(R.string.region_search_input),
                            style = text14Regular.copy(color = appColors.textSecondary),
                        )
                    }
                    // Compose expects innerTextField to be called once inside the decorationBox,
                    // and without that call no editable text is shown.
                    innerTextField()
                }
            }
        },
    )
}
