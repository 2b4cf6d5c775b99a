/*
 * Lets the user pick the app language from a fixed list, each row showing a flag, the language's
 * native name and a radio button. The selected row is worked out from the first locale of the
 * current Compose configuration, so it follows configuration changes without local state. Tapping
 * another row asks the hosting activity, if it implements LocaleManager, to switch the app locale.
 * Flags are SVG assets loaded by file name and drawn with a gradient overlay and a thin inset
 * border.
 */
package com.telmevik.lagomvpn.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.telmevik.lagomvpn.extensions.findActivity
import com.telmevik.lagomvpn.uikit.LagomTitleToolbar
import com.telmevik.lagomvpn.uikit.custom_widgets.CustomRadioButton
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Medium
import com.telmevik.lagomvpn.util.LocaleManager
import com.telmevik.resources.R

/**
 * Each entry holds a locale tag used as both list key and selection value, a native display name
 * and a flag asset name. Tags must stay unique because they key the LazyColumn, and the first
 * entry is the fallback when no tag matches.
 */
private val LANGUAGE_OPTIONS = listOf(
    LanguageOption("ru-RU", "Русский", "ru"),
    LanguageOption("en-US", "English", "us"),
    LanguageOption("fr-FR", "Français", "fr"),
    LanguageOption("de-DE", "Deutsch", "de"),
    LanguageOption("it-IT", "Italiano", "it"),
    LanguageOption("tr-TR", "Türkçe", "tr"),
    LanguageOption("es-ES", "Español", "es"),
    LanguageOption("pt-BR", "Português", "br")
)
/**
 * Laid over the flag with an Overlay blend, it lightens the top and darkens the bottom.
 */
private val FlagOverlayBrush = Brush.verticalGradient(
    colors = listOf(
        Color.White.copy(alpha = 0.7f),
        Color.Black.copy(alpha = 0.3f)
    )
)

@Composable
fun LanguageScreen(
    onBackClick: () -> Unit
) {
    // Read from LocalConfiguration, so once the locale change produces a new configuration the
    // selected row updates with it.
    val currentLanguage = rememberCurrentLanguageCode()
    val context = LocalContext.current

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            LagomTitleToolbar(
                title = stringResource(R.string.settings_language),
                onBackClick = onBackClick
            )
        },
        containerColor = appColors.bgPrimary
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = AppSpacing.spacing05,
                top = paddingValues.calculateTopPadding(),
                end = AppSpacing.spacing05,
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            ),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05)
        ) {
            item {
                Text(text = stringResource(R.string.select_your_language))
            }
            // Tapping the already selected language does nothing. If the activity does not
            // implement LocaleManager, the safe cast yields null and the tap is ignored.
            items(
                items = LANGUAGE_OPTIONS,
                key = { it.code }
            ) { option ->
                LanguageOptionItem(
                    title = option.nativeName,
                    flagCode = option.flagCode,
                    selected = currentLanguage == option.code,
                    onClick = {
                        if (currentLanguage != option.code) {
                            (context.findActivity() as? LocaleManager)?.setAppLocale(option.code)
                        }
                    }
                )
            }
            item {
                Text(text = stringResource(R.string.you_can_always_change_your_language_in_settings))
            }
        }
    }
}

@Composable
private fun rememberCurrentLanguageCode(): String {
    val configuration = LocalConfiguration.current
    // Only the first locale in the list is considered; a tag such as "pt-BR" keeps its region
    // part.
    val localeTag = configuration.locales[0].toLanguageTag()
    // Options are scanned in order and the first match wins. For example, "en-GB" misses "en-US"
    // on the full tag but matches on "en", so English is selected; "pt-PT" selects "pt-BR";
    // "ja-JP" matches nothing and falls back to "ru-RU".
    return LANGUAGE_OPTIONS
        .firstOrNull { localeTag.matchesLanguageOption(it.code) }
        ?.code
        ?: LANGUAGE_OPTIONS.first().code
}

// Matches either the full tag or only the primary language part before '-'.
private fun String.matchesLanguageOption(optionCode: String): Boolean {
    // Both checks ignore case. substringBefore returns the whole string when there is no '-', so a
    // bare tag "fr" still matches "fr-FR" on the primary part.
    return this.equals(optionCode, ignoreCase = true) ||
        this.substringBefore('-').equals(optionCode.substringBefore('-'), ignoreCase = true)
}

@Composable
internal fun LanguageOptionItem(
    modifier: Modifier = Modifier,
    title: String,
    flagCode: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Clipping comes before background and clickable so the fill and the ripple keep the rounded
    // shape. Padding comes after clickable, so the whole row, padding included, is the touch
    // target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(AppRadius.radius06))
            .background(appColors.surface01)
            .clickable(onClick = onClick)
            .padding(horizontal = AppSpacing.spacing06),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // enabled is always true here, so the flag is drawn at full opacity.
        FlagWithOverlay(
            flagCode = flagCode,
            enabled = true
        )

        Spacer(modifier = Modifier.width(AppSpacing.spacing04))

        // The weight takes the leftover width, which pushes the radio button to the end of the
        // row.
        Text(
            modifier = Modifier.weight(1f),
            text = title,
            color = appColors.textPrimary,
            style = text15Medium
        )

        Spacer(modifier = Modifier.width(AppSpacing.spacing04))

        // The button gets no click handler; the row's clickable handles every tap.
        CustomRadioButton(
            selected = selected,
            modifier = Modifier.size(24.dp)
        )
    }
}

@Composable
private fun FlagWithOverlay(
    flagCode: String,
    enabled: Boolean
) {
    Box(
        modifier = Modifier
            .size(width = 24.dp, height = 18.dp)
            .clip(RoundedCornerShape(4.dp))
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .drawWithContent {
                drawContent()
                drawRect(
                    brush = FlagOverlayBrush,
                    blendMode = BlendMode.Overlay
                )
                // The stroke is centred on its path, so the rectangle is inset by half the width
                // and shrunk by the full width to keep the border inside the clip. At 0.75dp it
                // starts 0.375dp in from each edge.
                val strokeWidth = 0.75.dp.toPx()
                drawRoundRect(
                    color = Color(0x1A000000),
                    topLeft = Offset(x = strokeWidth / 2f, y = strokeWidth / 2f),
                    size = size.copy(
                        width = size.width - strokeWidth,
                        height = size.height - strokeWidth
                    ),
                    cornerRadius = CornerRadius(4.dp.toPx()),
                    style = Stroke(width = strokeWidth)
                )
            }
    ) {
        // The asset path is built from flagCode, so each option's flag code must name an SVG under
        // assets/flags. The image fills and crops to the 24x18dp box.
        AsyncImage(
            model = "file:///android_asset/flags/$flagCode.svg",
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = if (enabled) 1f else 0.6f
        )
    }
}
