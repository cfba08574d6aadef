package fr.quavivia.kairos.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Design tokens of a season: the tile faces, the frame, the sand and the three accent colors.
 */
data class SeasonPalette(
    val tile: Color,
    val tileDark: Color,
    val frame: Color,
    val frameDark: Color,
    val sand: Color,
    /** The season's accent color. */
    val primary: Color,
    val secondary: Color,
    val tertiary: Color,
)
