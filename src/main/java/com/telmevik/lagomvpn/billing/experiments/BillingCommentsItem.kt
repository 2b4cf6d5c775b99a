/*
 * Renders a list of billing reviews as stacked cards, each showing an author name, a row of stars
 * and the review text. The list composable takes pairs of string resource ids, resolves both
 * during composition and passes the resulting strings to the card composable. Colors, radius,
 * spacing and text style come from the app theme. The preview wraps the list in that theme and
 * shows the default three reviews.
 */
package com.telmevik.lagomvpn.billing.experiments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.resources.R

/**
 * Each pair holds an author string id first and a review string id second. The list order is the
 * order in which the cards appear.
 */
private val defaultBillingComments = listOf(
    R.string.billing_comment_author_1 to R.string.billing_comments_1,
    R.string.billing_comment_author_2 to R.string.billing_comments_2,
    R.string.billing_comment_author_3 to R.string.billing_comments_3
)

@Composable
fun BillingCommentsItem(
    nickname: String,
    reviewText: String,
    modifier: Modifier = Modifier
) {
    // The background is applied before the padding, so the padding falls inside the rounded
    // surface rather than around it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = appColors.surface01,
                shape = RoundedCornerShape(AppRadius.radius06)
            )
            .padding(AppSpacing.spacing06),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // SpaceBetween places the nickname at the start and the stars at the end, whatever the
        // name's length.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = nickname,
                color = appColors.textSecondary,
                style = text14Regular
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Exactly five stars are drawn for every card, with nothing taken from the review.
                // A null contentDescription keeps screen readers from announcing them.
                repeat(5) {
                    Icon(
                        painter = painterResource(R.drawable.ic_star_filled_48_dp),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = Color(0xFFFFD400)
                    )
                }
            }
        }
        Text(
            text = reviewText,
            color = appColors.textPrimary,
            style = text14Regular
        )
    }
}

@Composable
fun BillingCommentsColumn(
    comments: List<Pair<Int, Int>> = defaultBillingComments,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The first item in each pair is read as the author and the second as the review. Swapping
        // them would swap the two texts. An empty list yields an empty column.
        comments.forEach { (authorRes, commentRes) ->
            BillingCommentsItem(
                nickname = stringResource(authorRes),
                reviewText = stringResource(commentRes)
            )
        }
    }
}

@Preview
@Composable
private fun BillingCommentsColumnPreview() {
    // The theme wrapper lets the appColors and text style lookups resolve in the preview.
    AppTheme {
        BillingCommentsColumn()
    }
}
