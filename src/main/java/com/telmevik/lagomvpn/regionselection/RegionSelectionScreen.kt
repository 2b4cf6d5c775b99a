/*
 * Shows a region picker: it collects the view model's state, builds a sorted list of ISO countries
 * that have a flag asset, filters it by the current query and shows it once the list is ready. The
 * list is built on a background dispatcher and rebuilt only when the locale or the set of flag
 * codes changes. Query edits, selection and confirmation all go to the view model, and the confirm
 * callback either continues onboarding or navigates back.
 */
package com.telmevik.lagomvpn.regionselection

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.viewmodel.koinViewModel
import java.util.Locale

@Composable
fun RegionSelectionScreen(
    fromOnboarding: Boolean,
    onBackClick: () -> Unit,
    onProceedFromOnboarding: () -> Unit = {},
    viewModel: RegionSelectionViewModel = koinViewModel()
) {
    // The empty handler swallows system back during onboarding so the user must pick a region;
    // outside onboarding it is disabled and back behaves normally.
    BackHandler(enabled = fromOnboarding) { }

    val context = LocalContext.current
    val locale: Locale = Locale.getDefault()
    val state by viewModel.viewState.collectAsStateWithLifecycle()

    // Flag file names become upper-case codes, e.g. "se.png" turns into "SE"; a null listing gives
    // an empty set, which later turns the flag filter off.
    val supportedFlagCodes = remember(context) {
        context.assets.list("flags")
            ?.map { it.substringBeforeLast('.').uppercase(Locale.ROOT) }
            ?.toSet()
            ?: emptySet()
    }

    // Create the list inside a produceState to run it in a background thread
    // and cache the result.
    val regionItems by produceState(initialValue = emptyList<RegionItem>(), key1 = locale, key2 = supportedFlagCodes) {
        value = withContext(Dispatchers.Default) {
            // The country is empty when the default locale has no region, and then no region is
            // moved to the front.
            val guessed = locale.country.uppercase(Locale.ROOT)
            // With an empty flag set every ISO code passes; otherwise only codes that have a flag
            // file are kept.
            val allRegions = Locale.getISOCountries()
                .asSequence()
                .filter { supportedFlagCodes.isEmpty() || it in supportedFlagCodes }
                .mapNotNull { code ->
                    val display = Locale.Builder()
                        .setRegion(code)
                        .build()
                        .getDisplayCountry(locale)
                    
                    // Codes that have no display name in this locale are dropped rather than shown
                    // as blank rows.
                    if (display.isBlank()) {
                        null
                    } else {
                        RegionItem(
                            countryCode = code,
                            displayName = display,
                            flagCode = code.lowercase(Locale.ROOT)
                        )
                    }
                }
                .sortedBy { it.displayName.lowercase(locale) }
                .toList()
            
            // Prioritize guessed country
            if (guessed.isNotBlank()) {
                // The guessed region, if it is in the list, goes first and the rest keep their
                // alphabetical order.
                val guessedRegion = allRegions.firstOrNull { it.countryCode == guessed }
                val rest = allRegions.filter { it.countryCode != guessed }
                (guessedRegion?.let { listOf(it) } ?: emptyList()) + rest
            } else {
                allRegions
            }
        }
    }

    val query = state.query
    val searchQuery = query.trim().lowercase(locale)
    // Outside onboarding the choice must differ from the saved region, so picking the current one
    // again hides the button; during onboarding any selection counts.
    val canProceed = state.selectedRegionCode != null &&
            (fromOnboarding || state.selectedRegionCode != state.savedRegionCode)

    // Expensive filtering is remembered to prevent re-computation on unrelated recompositions.
    val filteredRegions = remember(regionItems, searchQuery) {
        // A non-blank query matches a substring of the lower-cased name or code, e.g. "se" matches
        // the code "SE" and any name that contains "se".
        if (searchQuery.isBlank()) {
            regionItems
        } else {
            regionItems.filter { item ->
                item.displayName.lowercase(locale).contains(searchQuery) ||
                item.countryCode.lowercase(locale).contains(searchQuery)
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(appColors.bgPrimary),
        contentAlignment = Alignment.TopStart
    ) {
        // Wait for the data to be ready before showing the UI.
        AnimatedVisibility(
            visible = regionItems.isNotEmpty(),
            enter = slideInVertically(
                initialOffsetY = { it / 3 },
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioNoBouncy,
                    stiffness = Spring.StiffnessMediumLow
                )
            )
                    + fadeIn(animationSpec = spring(stiffness = Spring.StiffnessMediumLow))
        ) {
            // Visibility depends on the unfiltered list, so a search with no matches still shows
            // the content with an empty list instead of hiding it.
            RegionSelectionContent(
                fromOnboarding = fromOnboarding,
                query = state.query,
                selectedRegionCode = state.selectedRegionCode,
                regionItems = filteredRegions,
                isContinueButtonVisible = canProceed,
                onBackClick = onBackClick,
                onQueryChange = viewModel::onQueryChange,
                onRegionClick = viewModel::selectRegion,
                onContinueClick = {
                    viewModel.confirmSelection {
                        // The lambda is passed to confirmSelection, which decides when it runs.
                        if (fromOnboarding) onProceedFromOnboarding() else onBackClick()
                    }
                }
            )
        }
    }
}
