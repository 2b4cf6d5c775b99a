/*
 * Renders one raffle rules section as a lazy list item, with its title in the medium 16 style
 * followed by its body in the regular 15 style. Both use the theme's primary text colour. The
 * class implements the composable item content function type, taking the item scope and an index.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Medium

internal class RaffleSectionItemContent(
    private val items: List<RaffleRulesSection>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        with(scope) {
            // i must be a valid index into items, else this throws.
            val section = items[i]
            Text(
                text = section.title,
                style = text16Medium,
                color = appColors.textPrimary
            )
            Text(
                text = section.body,
                style = text15Regular,
                color = appColors.textPrimary
            )
        }
    }
}
