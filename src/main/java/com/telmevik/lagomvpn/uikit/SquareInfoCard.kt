/*
 * Draws a rounded, translucent card with a small image above a title of at most two lines, and a
 * preview that renders it at full size. The caller's modifier is applied before the clip,
 * background and padding, so any size it sets includes the 12 dp padding. Image and text stack
 * top-left in a Column inside a Box.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.resources.R

@Composable
fun SquareInfoCard(
    modifier: Modifier = Modifier,
    painter: Painter,
    title: String,
) {
    // Clip comes before background so the 5% white fill takes the rounded shape, and padding comes
    // last so the content sits inside the filled area.
    Box(
        modifier =
            modifier
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White.copy(alpha = 0.05f))
                .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Drawn in a fixed 62 by 24 dp box whatever the painter's size, and the null
            // description makes accessibility services skip it.
            Image(
                painter = painter,
                contentDescription = null,
                modifier =
                    Modifier
                        .size(62.dp, 24.dp)
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Long titles are cut at two lines and end in an ellipsis.
            Text(
                text = title,
                color = Color.White,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = text14Regular,
            )
        }
    }
}

@Preview(showBackground = true, heightDp = 300)
@Composable
fun SquareInfoCardPreviewSingle() {
    SquareInfoCard(
        modifier = Modifier.fillMaxSize(),
        painter = painterResource(R.drawable.messenger_icons),
        title = "~10 часов соц-сетей"
    )
}
