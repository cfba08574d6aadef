/*
 * Builds the app's Material 3 theme from a season palette and a theme mode. KairosTheme decides
 * dark or light through isDarkTheme, looks up the palette for the season, derives a full
 * ColorScheme by blending palette colors toward white, black or fixed greys, and picks a matching
 * set of semantic colors. It then provides the season and the semantic colors through composition
 * locals and wraps the content in MaterialTheme with fixed rounded shapes. The defaults of both
 * locals are only seen by composables read outside KairosTheme.
 */
package fr.quavivia.kairos.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp
import fr.quavivia.kairos.data.settings.ThemeMode
import fr.quavivia.kairos.domain.Season

/** CompositionLocal exposing the current season. */
val LocalSeason = staticCompositionLocalOf { Season.BASE }

/** CompositionLocal exposing the semantic colors for the current mode. */
val LocalKairosColors = staticCompositionLocalOf {
    // Fallback used when no provider is present; these tones differ from both sets that
    // KairosTheme provides.
    KairosColors(
        warning = Color(0xFFE08A00),
        error = Color(0xFFD03030),
        success = Color(0xFF3A9A1E),
        neutral = Color(0xFF8A8F98),
    )
}

private val White = Color(0xFFFFFFFF)
private val Black = Color(0xFF000000)

/**
 * Corner radius grows with the size class, from 8 dp for extraSmall to 32 dp for extraLarge, so
 * larger Material components get rounder corners.
 */
private val KairosShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(18.dp),
    large = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(32.dp),
)

// Builds a light M3 ColorScheme seeded from the active season palette, with the
// neutral roles interpolated toward white.
private fun lightScheme(p: SeasonPalette, season: Season): ColorScheme {
    val containerBase = p.primary
    // lerp returns start at fraction 0 and stop at 1, so 0.94 yields 94% white and 6% primary.
    // Season.BASE instead tints from the palette's tile color at 72% white. The same value serves
    // both background and surface.
    val background = if (season == Season.BASE) lerp(p.tile, White, 0.72f) else lerp(containerBase, White, 0.94f)
    return lightColorScheme(
        primary = p.primary,
        onPrimary = White,
        primaryContainer = lerp(p.primary, White, 0.78f),
        onPrimaryContainer = lerp(p.primary, Black, 0.55f),
        secondary = p.secondary,
        onSecondary = White,
        secondaryContainer = lerp(p.secondary, White, 0.78f),
        onSecondaryContainer = lerp(p.secondary, Black, 0.6f),
        tertiary = p.tertiary,
        onTertiary = White,
        tertiaryContainer = lerp(p.tertiary, White, 0.80f),
        onTertiaryContainer = lerp(p.tertiary, Black, 0.6f),
        background = background,
        onBackground = Color(0xFF1C1B22),
        surface = background,
        onSurface = Color(0xFF1C1B22),
        surfaceVariant = lerp(p.primary, White, 0.88f),
        onSurfaceVariant = Color(0xFF4A4858),
        outline = lerp(p.primary, Color(0xFF7A7888), 0.70f),
        outlineVariant = lerp(p.primary, White, 0.75f),
        surfaceContainer = lerp(p.primary, White, 0.92f),
        surfaceContainerHigh = lerp(p.primary, White, 0.89f),
        surfaceContainerHighest = lerp(p.primary, White, 0.86f),
        surfaceContainerLow = lerp(background, White, 0.60f),
        surfaceContainerLowest = White,
    )
}

/**
 * Ignores the season, unlike lightScheme. Accents are lightened toward white for the main roles
 * and darkened toward black for containers, which inverts the light-scheme pattern.
 */
private fun darkScheme(p: SeasonPalette): ColorScheme {
    // 90% near-black with 10% primary, so dark surfaces keep a faint seasonal tint. The value
    // serves as background and surface, and is pushed 40% further toward black for
    // surfaceContainerLowest.
    val dark = lerp(p.primary, Color(0xFF101014), 0.9f)
    return darkColorScheme(
        primary = lerp(p.primary, White, 0.45f),
        onPrimary = lerp(p.primary, Black, 0.7f),
        primaryContainer = lerp(p.primary, Black, 0.45f),
        onPrimaryContainer = lerp(p.primary, White, 0.8f),
        secondary = lerp(p.secondary, White, 0.4f),
        onSecondary = lerp(p.secondary, Black, 0.7f),
        secondaryContainer = lerp(p.secondary, Black, 0.5f),
        onSecondaryContainer = lerp(p.secondary, White, 0.8f),
        tertiary = lerp(p.tertiary, White, 0.4f),
        onTertiary = lerp(p.tertiary, Black, 0.7f),
        tertiaryContainer = lerp(p.tertiary, Black, 0.5f),
        onTertiaryContainer = lerp(p.tertiary, White, 0.8f),
        background = dark,
        onBackground = Color(0xFFE8E6F0),
        surface = dark,
        onSurface = Color(0xFFE8E6F0),
        surfaceVariant = lerp(p.primary, Color(0xFF202028), 0.80f),
        onSurfaceVariant = Color(0xFFC8C6D4),
        outline = lerp(p.primary, Color(0xFF8A8898), 0.70f),
        outlineVariant = lerp(p.primary, Color(0xFF3A3A44), 0.75f),
        surfaceContainer = lerp(p.primary, Color(0xFF1E1E26), 0.86f),
        surfaceContainerHigh = lerp(p.primary, Color(0xFF26262E), 0.84f),
        surfaceContainerHighest = lerp(p.primary, Color(0xFF2E2E38), 0.82f),
        surfaceContainerLow = lerp(p.primary, Color(0xFF18181E), 0.90f),
        surfaceContainerLowest = lerp(dark, Black, 0.4f),
    )
}

/** Whether dark mode is active for the given preference. */
@Composable
fun isDarkTheme(mode: ThemeMode): Boolean = when (mode) {
    // Reads the device's current dark-mode setting, so SYSTEM follows the device while LIGHT and
    // DARK ignore it.
    ThemeMode.SYSTEM -> isSystemInDarkTheme()
    ThemeMode.LIGHT -> false
    ThemeMode.DARK -> true
}

/** App theme: season palette colors, semantic colors and shapes for the chosen mode. */
@Composable
fun KairosTheme(
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    season: Season = Season.BASE,
    content: @Composable () -> Unit,
) {
    val dark = isDarkTheme(themeMode)
    val palette = SeasonPalettes.of(season)
    // Only the light scheme uses the season, to choose the tile-based background for Season.BASE.
    val scheme = if (dark) darkScheme(palette) else lightScheme(palette, season)
    val semantic = if (dark) {
        // The arguments are positional and must stay in the KairosColors order: warning,
        // error, success, neutral. The dark set uses lighter tones than the
        // light set so they read on dark surfaces.
        KairosColors(Color(0xFFFFB347), Color(0xFFFF7A7A), Color(0xFF8EE04E), Color(0xFF9A9FA8))
    } else {
        KairosColors(Color(0xFFD07800), Color(0xFFC62828), Color(0xFF2E8B1A), Color(0xFF7A7F88))
    }
    // Providing the locals outside MaterialTheme lets everything in content read the season, the
    // semantic colors and the scheme together.
    CompositionLocalProvider(
        LocalSeason provides season,
        LocalKairosColors provides semantic,
    ) {
        MaterialTheme(colorScheme = scheme, shapes = KairosShapes, content = content)
    }
}
