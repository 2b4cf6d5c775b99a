/*
 * Renders a feature comparison table with a free and a pro column, and shows a hint sheet when a
 * row's question icon is tapped. TariffComparisonBox builds a fixed list of rows from string
 * resources and keeps the selected Help in remembered state. ComparisonTable reports icon taps
 * through onHintClick, which stores the Help in that state, and the state is passed to
 * BillingComparisonHintBottomSheet. The sheet's dismiss callback sets it back to null. Inside the
 * table, a gradient strip is drawn first and the header and rows are laid over it using the same
 * column weights, so the strip stays aligned with the pro column.
 */
package com.telmevik.lagomvpn.billing.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.resources.R

@Composable
fun ComparisonTable(
    rows: List<ComparisonRow>,
    modifier: Modifier = Modifier,
    showFreeColumn: Boolean = true,
    onHintClick: (ComparisonRow.Help) -> Unit,
) {
    // All rows share one fixed height, so the gradient behind the pro column runs as an unbroken
    // strip through every row.
    val rowHeight = 44.dp
    // The total weight is 2.4 either way: 1.2 + 0.6 + 0.6 with the free column, or 1.8 + 0.6
    // without it. The pro column therefore always takes a quarter of the width, and the feature
    // column grows to absorb the free column's share when that column is hidden.
    val featureCol = if (showFreeColumn) 1.2f else 1.8f

    val headerHeight = 42.dp

    // Box children are drawn in order, so the gradient row sits beneath the Column.
    // matchParentSize sizes that row to the Column's measured size without changing it.
    Box(modifier = modifier.fillMaxWidth()) {
        // Gradient background behind the Pro column
        Row(modifier = Modifier.matchParentSize()) {
            // These spacers must repeat the weights used by the header and rows, or the gradient
            // would drift away from the pro cells.
            Spacer(Modifier.weight(featureCol))

            if (showFreeColumn) {
                Spacer(Modifier.weight(0.6f))
            }

            // The strip fills the full height, header included, so the white pro label in the
            // header sits on the gradient.
            Box(
                modifier = Modifier
                    .weight(0.6f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(AppRadius.radius08))
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                Color(0xFFB8AEF0),
                                Color(0xFF1D00D8)
                            ),
                            start = Offset(-400f, 1200f),
                            end = Offset(900f, 800f)
                        )
                    )
            )
        }

        Column(modifier = Modifier.fillMaxWidth()) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(headerHeight),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(Modifier.weight(featureCol))

                if (showFreeColumn) {
                    Text(
                        text = stringResource(R.string.column_free),
                        modifier = Modifier.weight(0.6f),
                        textAlign = TextAlign.Center,
                        color = appColors.textSecondary,
                        style = text14Medium
                    )
                }

                // The pro header is a white pill-shaped Surface, RoundedCornerShape(50) meaning
                // fully rounded ends, centred over the gradient.
                Box(
                    Modifier.weight(0.6f),
                    contentAlignment = Alignment.Center
                ) {
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = Color.White
                    ) {
                        Text(
                            text = stringResource(R.string.column_pro),
                            color = Color(0xFF38B2F5),
                            style = text14Medium,
                            modifier = Modifier.padding(
                                horizontal = 12.dp,
                                vertical = 6.dp
                            )
                        )
                    }
                }
            }

            rows.forEachIndexed { index, row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(rowHeight),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    Row(
                        modifier = Modifier.weight(featureCol),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // With fill = false, the label takes only the width it needs, up to the
                        // space left over. A short label keeps the help icon right beside it, and
                        // a long label cannot push the icon out of the cell.
                        Text(
                            text = row.feature,
                            modifier = Modifier.weight(1f, fill = false),
                            color = appColors.textPrimary,
                            style = text14Regular,
                        )

                        // The icon appears only for rows with a Help. clip comes before clickable
                        // so the touch ripple is confined to the circle.
                        row.help?.let { help ->
                            Icon(
                                painter = painterResource(R.drawable.ic_question_16),
                                contentDescription = null,
                                tint = appColors.graphicPrimary,
                                modifier = Modifier
                                    .size(16.dp)
                                    .clip(CircleShape)
                                    .clickable(
                                        onClick = {
                                            onHintClick(help)
                                        }
                                    )
                            )
                        }
                    }

                    if (showFreeColumn) {
                        Box(
                            Modifier.weight(0.6f),
                            contentAlignment = Alignment.Center
                        ) {
                            ComparisonValue(
                                value = row.free,
                                textColor = appColors.textSecondary
                            )
                        }
                    }

                    Box(
                        Modifier.weight(0.6f),
                        contentAlignment = Alignment.Center
                    ) {
                        ComparisonValue(
                            value = row.pro,
                            isChecked = row.pro == "✓",
                            textColor = Color.White
                        )
                    }
                }

                // A divider goes between rows but not after the last one. Its weight covers the
                // feature and free columns, 1.8 of 2.4 when the free column is shown or 1.8 when
                // it is hidden. The trailing 0.6 spacer leaves the pro column undivided over the
                // gradient.
                if (index != rows.lastIndex) {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        HorizontalDivider(
                            modifier = Modifier.weight(featureCol + (if (showFreeColumn) 0.6f else 0f)),
                            color = appColors.bgTertiary,
                            thickness = 1.dp
                        )
                        Spacer(modifier = Modifier.weight(0.6f))
                    }
                }
            }
        }
    }
}

/**
 * Turns one cell value into an icon or text. Both icons have a null contentDescription, so
 * accessibility services read nothing for those cells.
 */
@Composable
private fun ComparisonValue(
    value: String,
    isChecked: Boolean = false,
    textColor: Color
) {
    // isChecked is tested before the string match, so a checked cell shows the check icon whatever
    // its value. Only the exact em dash "—" becomes the minus icon; any other dash falls through
    // to text.
    when {
        isChecked -> {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_check_40),
                contentDescription = null,
                tint = textColor,
            )
        }

        value == "—" -> {
            Icon(
                painter = painterResource(R.drawable.ic_minus),
                contentDescription = null,
                tint = textColor,
            )
        }

        else -> {
            Text(
                text = value,
                color = textColor,
                style = text14Medium,
            )
        }
    }
}

@Suppress("AssignedValueIsNeverRead")
@Composable
fun TariffComparisonBox(
    modifier: Modifier = Modifier,
    showFreeColumn: Boolean = true
) {
    // The list is rebuilt on every recomposition because each label is read with stringResource.
    // Only the whitelist and tunnel rows carry a Help, so those are the only rows that show a
    // question icon.
    val rows = listOf(
        ComparisonRow(
            stringResource(R.string.paywall_feature_unlimited_traffic),
            stringResource(R.string.plan_5gb_month),
            stringResource(R.string.paywall_feature_unlimited)
        ),
        ComparisonRow(
            stringResource(R.string.paywall_feature_unlimited_devices),
            "1",
            stringResource(R.string.paywall_feature_unlimited)
        ),
        ComparisonRow(
            stringResource(R.string.paywall_feature_locations),
            "1",
            "10+"
        ),
        ComparisonRow(
            stringResource(R.string.paywall_feature_whitelist),
            "—",
            "✓",
            ComparisonRow.Help(
                title = stringResource(R.string.whitelist_hint_title),
                description = stringResource(R.string.whitelist_hint_subtitle),
                buttonText = stringResource(R.string.whitelist_hint_action),
            )
        ),
        ComparisonRow(
            stringResource(R.string.paywall_feature_youtube),
            "—",
            "✓"
        ),
        ComparisonRow(
            stringResource(R.string.paywall_feature_tunnel),
            "—",
            "✓",
            ComparisonRow.Help(
                title = stringResource(R.string.tunnel_hint_title),
                description = stringResource(R.string.tunnel_hint_subtitle),
                buttonText = stringResource(R.string.tunneling_hint_action),
            )
        )
    )

    // Starts as null and is set back to null on dismiss. remember keeps the chosen hint across
    // recompositions for as long as this composable stays in the composition.
    var hintState by remember { mutableStateOf<ComparisonRow.Help?>(null) }

    // Tapping an icon replaces any hint already stored, so at most one Help is held at a time.
    ComparisonTable(
        rows = rows,
        modifier = modifier,
        showFreeColumn = showFreeColumn,
        onHintClick = { hint -> hintState = hint },
    )

    // The sheet is always called and is given the current state, which is null whenever no hint is
    // selected.
    BillingComparisonHintBottomSheet(
        help = hintState,
        onDismissRequest = {
            hintState = null
        },
    )
}

/**
 * Previews the default layout, with the free column shown, inside AppTheme.
 */
@Preview(showBackground = true)
@Composable
private fun TariffComparisonBoxPreview() {
    AppTheme {
        TariffComparisonBox()
    }
}
