/*
 * A promotional bottom sheet in Compose that shows one of two layouts, chosen by is3DayTrial. The
 * caller owns the sheetState and supplies two callbacks. Dismissal goes to onDismissRequest, while
 * the header image, each square card and the button all call the same onClick. is3DayTrial selects
 * the title, the button text and the header image, and in trial mode it hides the card row and the
 * subtitle. paymentEnabled controls only whether the button is shown. SquareConfig entries carry
 * the icon, the format string and the hour count that each card needs.
 */
package com.telmevik.lagomvpn.ab_sheets

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.SquareInfoCard
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium
import com.telmevik.resources.R

/**
 * The header and the optional card row go into topContent, and the subtitle and button go into
 * content. The only state kept across recompositions is the remembered interaction source, so
 * everything else is re-derived from the parameters each time.
 */
@Composable
fun MonthTrafficBottomSheet(
    paymentEnabled: Boolean,
    onDismissRequest: () -> Unit,
    onClick: () -> Unit,
    is3DayTrial: Boolean,
    sheetState: SheetState,
) {
    // Hours shown in the title text
    val hours = 5
    // Время использования Socials в часах
    val socialHours = 10
    // These values are passed as format arguments to the card strings, so the music card's text is
    // formatted with 50.
    val callHours = 10
    val musicHours = 50

    // Whichever title is chosen, it is formatted with hours (5) at the title Text. Any extra
    // format argument is ignored if the chosen string has no placeholder.
    val titleRes = if (is3DayTrial) {
        R.string.gift_pro_title
    } else {
        R.string.explainer_title
    }
    // This is read only in the non-trial branch of content, so it never appears in trial mode.
    val subtitleRes = R.string.explainer_subtitle
    // This is displayed only when paymentEnabled is true, so with payments off it goes unused in
    // both modes.
    val buttonRes = if (is3DayTrial) {
        R.string.gift_pro_button
    } else {
        R.string.button_home_get_unlimited_traffic
    }

    // The list order sets the left-to-right order of the cards in the row.
    val squares = listOf(
        SquareConfig(R.drawable.messenger_icons, R.string.hours_social, socialHours),
        SquareConfig(R.drawable.videocall_icons, R.string.hours_calls, callHours),
        SquareConfig(R.drawable.music_apps_icons, R.string.hours_music, musicHours),
    )

    LagomModalBottomSheet(
        sheetState = sheetState,
        onDismissRequest = onDismissRequest,
        topContent = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Header с изображением
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .fillMaxWidth()
                        .then(
                            if (is3DayTrial) {
                                // In trial mode there is no card row and so no row top padding.
                                // This supplies the space under the image instead.
                                Modifier.padding(bottom = AppSpacing.spacing06)
                            } else {
                                Modifier
                            }
                        ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Image logic
                    val image = if (is3DayTrial) {
                        painterResource(id = R.drawable.unlim_traffic_box)
                    } else {
                        painterResource(id = R.drawable.month_traffic_box)
                    }
                    // The source is remembered so that press state survives recomposition. It is
                    // paired with the ripple indication for the image click.
                    val interactionSource = remember { MutableInteractionSource() }
                    val indication = ripple()
                    Image(
                        painter = image,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(interactionSource, indication, onClick = onClick),
                        contentScale = ContentScale.FillWidth,
                    )
                    // Box stacks its children, so this Column draws the text over the image, inset
                    // 16dp from its top-left corner.
                    Column(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(16.dp)
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The text is white because it sits on the header image rather than on the
                        // sheet background.
                        Text(
                            modifier = Modifier.padding(bottom = AppSpacing.spacing05),
                            text = stringResource(titleRes, hours),
                            style = text20Medium,
                            color = Color.White,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The trial subtitle is capped at three lines with an ellipsis so it stays
                        // within the image area.
                        if (is3DayTrial) {
                            Text(
                                text = stringResource(id = R.string.gift_pro_subtitle),
                                style = text14Regular,
                                color = Color.White,
                                textAlign = TextAlign.Start,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 3,
                            )
                        }
                    }
                }

                // weight(1f) on each card splits the row width equally. Each of the three cards
                // gets a third of the width left after the two 12dp gaps.
                if (!is3DayTrial) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = AppSpacing.spacing06),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        squares.forEach { config ->
                            SquareInfoCard(
                                modifier = Modifier
                                    .weight(1f)
                                    .clickable(onClick = onClick),
                                painter = painterResource(id = config.iconRes),
                                title = stringResource(id = config.titleRes, config.hours),
                            )
                        }
                    }
                }
            }
        },
        content = {
            // Subtitle only when not is3DayTrial
            if (!is3DayTrial) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(AppSpacing.spacing06),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // fillMaxWidth together with TextAlign.Center centres the lines across the
                    // full width, even though the Column aligns its children to the start.
                    Text(
                        text = stringResource(id = subtitleRes),
                        style = text14Regular,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            if (paymentEnabled) {
                // Without payments the button is omitted, but the image and the cards still
                // trigger onClick.
                LagomButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(buttonRes),
                    onClick = onClick,
                )
            }
        }
    )
}

/** One square card: its icon, its text (a format taking the hours) and the hours. */
private data class SquareConfig(
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    val hours: Int,
)
