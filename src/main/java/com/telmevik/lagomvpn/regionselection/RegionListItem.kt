/*
 * Renders one selectable region row: the item's flag, its name filling the free width, and a radio
 * mark for the selected state. The whole row is one tap target that calls onClick. The row keeps
 * no selection state of its own and only shows the selected value it is given.
 */
package com.telmevik.lagomvpn.regionselection

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telmevik.lagomvpn.uikit.custom_widgets.CustomRadioButton
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular

@Composable
fun RegionListItem(item: RegionItem, selected: Boolean, onClick: () -> Unit) {
    // Background comes before clickable and clickable before padding, so the rounded fill and the
    // tap area both cover the full row, including its side padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(appColors.bgOpaque, RoundedCornerShape(AppRadius.radius06))
            .clickable(onClick = onClick)
            .padding(horizontal = AppSpacing.spacing06),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This always passes enabled as true, so flags in this row are drawn at full opacity.
        RegionFlag(item.flagCode, true)
        Text(
            item.displayName,
            style = text15Regular.copy(letterSpacing = (-0.16).sp),
            color = appColors.textPrimary,
            modifier = Modifier.weight(1f),
        )
        CustomRadioButton(selected = selected)
    }
}
