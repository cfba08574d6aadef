/*
 * Shows a settings grid of season swatches, then mood swatches, and reports season previews to the
 * caller through onPreview. Tapping a season swatch stores it in local `selected` state and
 * forwards it. The Reset action and leaving the screen both send null. Mood tiles cannot be
 * tapped; each is drawn as the season whose tile colour is nearest to the mood's colour, and it is
 * highlighted when that season equals the season from LocalSeason.
 */
package fr.quavivia.kairos.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.R
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.Season
import fr.quavivia.kairos.ui.components.SectionHeader
import fr.quavivia.kairos.ui.mascot.MoodLooks
import fr.quavivia.kairos.ui.theme.SeasonPalettes
import fr.quavivia.kairos.ui.theme.LocalSeason

/**
 * Theme-gallery screen: a grid of swatches, one per [Season] followed by one
 * per [Mood].
 *
 * Tapping a season swatch calls [onPreview] with that season; leaving the
 * screen clears the preview again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ThemeGalleryScreen(onBack: () -> Unit, onPreview: (Season?) -> Unit) {
    // Track locally which season is being previewed, mirroring what the user tapped.
    var selected by remember { mutableStateOf<Season?>(null) }

    // Always clear the season preview on exit.
    DisposableEffect(Unit) {
        // Because the key is Unit, the effect never restarts on recomposition, so this runs only
        // when the screen leaves composition.
        onDispose { onPreview(null) }
    }

    // The mood highlight reads this composition-local season, not `selected`, so the two sections
    // can highlight different seasons.
    val shown = LocalSeason.current
    val seasons = Season.entries
    val moods = Mood.entries

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.gallery_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Text(stringResource(R.string.action_back))
                    }
                },
                actions = {
                    if (selected != null) {
                        // This button is composed only while a season is selected. It clears both
                        // the local highlight and the caller's preview, so the two stay in step.
                        TextButton(
                            onClick = {
                                selected = null
                                onPreview(null)
                            },
                        ) { Text(stringResource(R.string.gallery_reset)) }
                    }
                },
            )
        },
    ) { padding ->
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 140.dp),
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Spanning maxLineSpan forces the header onto its own full row, whatever number of
            // columns the adaptive 140dp grid produces.
            item(span = { GridItemSpan(maxLineSpan) }) {
                SectionHeader(stringResource(R.string.theme_section_seasons))
            }
            items(seasons) { season ->
                // The selected season is the one currently being previewed.
                val isSelected = season == selected
                Box(
                    modifier = Modifier
                        .widthIn(max = 180.dp)
                        .semantics { role = Role.RadioButton }
                        .clickable {
                            // The local state is set before the callback, so the highlight and the
                            // Reset action appear even if onPreview does nothing.
                            selected = season
                            onPreview(season)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The swatch receives selectedness as 0f or 1f, never a value in between.
                    ThemeSwatch(season = season, selectedness = if (isSelected) 1f else 0f)
                }
            }
            item(span = { GridItemSpan(maxLineSpan) }) {
                SectionHeader(stringResource(R.string.gallery_moods))
            }
            // The getter on `mood.season` runs a fresh nearest-colour search on every read, here
            // twice per mood item.
            items(moods) { mood ->
                val isSelected = mood.season == shown
                // This Box has no clickable modifier, so mood tiles only display their matched
                // season.
                Box(
                    modifier = Modifier
                        .widthIn(max = 180.dp)
                        .semantics { role = Role.RadioButton },
                    contentAlignment = Alignment.Center,
                ) {
                    ThemeSwatch(
                        season = mood.season,
                        selectedness = if (isSelected) 1f else 0f,
                    )
                }
            }
        }
    }
}

/** The season whose palette tile is nearest to the mood's own colour (its [MoodLooks] look). */
private val Mood.season: Season
    get() {
        // The red, green and blue channels of Color are floats from 0 to 1, so the distances below
        // stay small.
        val c = Color(MoodLooks.of(this).color)
        // minBy picks the smallest squared RGB distance. For example, with a mood colour of
        // (1,0,0), a tile at (0.9,0.1,0) scores 0.02 and beats a tile at (0.5,0,0), which scores
        // 0.25. On a tie, the earlier entry in Season.entries wins. If the entries are empty,
        // minBy throws NoSuchElementException.
        return Season.entries.minBy { s ->
            val t = SeasonPalettes.of(s).tile
            (t.red - c.red) * (t.red - c.red) + (t.green - c.green) * (t.green - c.green) +
                (t.blue - c.blue) * (t.blue - c.blue)
        }
    }
