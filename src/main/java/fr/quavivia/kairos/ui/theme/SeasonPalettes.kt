/*
 * Maps each Season value to a fixed set of eight colors, read by callers through of() as a
 * SeasonPalette. base is built once, when the object is first used, and serves both as the default
 * and as the BASE result. Every other season's palette is built anew inside its when branch on
 * each call. Nothing here changes after initialization, so calls need no particular order.
 */
package fr.quavivia.kairos.ui.theme

import androidx.compose.ui.graphics.Color
import fr.quavivia.kairos.domain.Season

/**
 * Season palettes, hard-coded.
 *
 * [base] is the default palette. The mapping in [of] is exhaustive on [Season], which guarantees a
 * season can never be forgotten.
 */
object SeasonPalettes {

    /**
     * Each literal here and below is a 32-bit ARGB value whose alpha byte is 0xFF, so every
     * palette color is fully opaque. In this palette primary repeats frameDark, so the accent
     * matches the darker frame.
     */
    val base = SeasonPalette(
        tile = Color(0xFFCFE4FF),
        tileDark = Color(0xFFA9C8F0),
        frame = Color(0xFF9B8AE0),
        frameDark = Color(0xFF7A68C4),
        sand = Color(0xFFFFB894),
        primary = Color(0xFF7A68C4),
        secondary = Color(0xFFD9784E),
        tertiary = Color(0xFF4A86C8),
    )

    /**
     * Because SeasonPalette is a data class, two calls for the same non-BASE season return
     * palettes that are equal under == but are distinct objects, so === is false between them.
     */
    fun of(season: Season): SeasonPalette = when (season) {
        // Returns the shared instance, so of(Season.BASE) === base holds on every call.
        Season.BASE -> base
        // Here primary repeats frame, as it also does for FEBRUARY, MARCH, APRIL, JUNE and
        // SEPTEMBER; sand also repeats frame.
        Season.JANUARY -> SeasonPalette(
            tile = Color(0xFF6B3FD1),
            tileDark = Color(0xFF4E2AA6),
            frame = Color(0xFFFFC800),
            frameDark = Color(0xFFE0A800),
            sand = Color(0xFFFFC800),
            primary = Color(0xFF6B3FD1),
            secondary = Color(0xFFC79500),
            tertiary = Color(0xFFFF4B91),
        )
        // secondary repeats tileDark and tertiary repeats frameDark, so this palette holds only
        // five distinct colors.
        Season.FEBRUARY -> SeasonPalette(
            tile = Color(0xFFFF86B4),
            tileDark = Color(0xFFE0548C),
            frame = Color(0xFFE0245E),
            frameDark = Color(0xFFB01446),
            sand = Color(0xFFFF4F8B),
            primary = Color(0xFFE0245E),
            secondary = Color(0xFFE0548C),
            tertiary = Color(0xFFB01446),
        )
        Season.MARCH -> SeasonPalette(
            tile = Color(0xFF4FC3F7),
            tileDark = Color(0xFF2A9BD0),
            frame = Color(0xFF1C6FD8),
            frameDark = Color(0xFF1554A8),
            sand = Color(0xFFFFD54F),
            primary = Color(0xFF1C6FD8),
            secondary = Color(0xFFE09720),
            tertiary = Color(0xFF2A9BD0),
        )
        Season.APRIL -> SeasonPalette(
            tile = Color(0xFF8EE04E),
            tileDark = Color(0xFF5FB82A),
            frame = Color(0xFF3A9A1E),
            frameDark = Color(0xFF2A7A12),
            sand = Color(0xFFFFE066),
            primary = Color(0xFF3A9A1E),
            secondary = Color(0xFFC79500),
            tertiary = Color(0xFFA560E0),
        )
        // primary matches none of this palette's surface colors, while tertiary repeats frameDark.
        Season.MAY -> SeasonPalette(
            tile = Color(0xFF2B2266),
            tileDark = Color(0xFF1A1445),
            frame = Color(0xFF9AA5B1),
            frameDark = Color(0xFF6E7A86),
            sand = Color(0xFF4CFF3A),
            primary = Color(0xFF3B2F8A),
            secondary = Color(0xFF2E9A22),
            tertiary = Color(0xFF6E7A86),
        )
        Season.JUNE -> SeasonPalette(
            tile = Color(0xFFFFD23F),
            tileDark = Color(0xFFF0A818),
            frame = Color(0xFFA040E0),
            frameDark = Color(0xFF7A20B8),
            sand = Color(0xFFE85CF0),
            primary = Color(0xFFA040E0),
            secondary = Color(0xFFD08A00),
            tertiary = Color(0xFFFF4B91),
        )
        // frame and frameDark hold the same values as in the SWISS branch, and primary repeats
        // tile rather than frame.
        Season.JULY -> SeasonPalette(
            tile = Color(0xFF1E3A8A),
            tileDark = Color(0xFF132766),
            frame = Color(0xFFF2F2F2),
            frameDark = Color(0xFFC8C8C8),
            sand = Color(0xFFFF4B4B),
            primary = Color(0xFF1E3A8A),
            secondary = Color(0xFFE03A3A),
            tertiary = Color(0xFF2A90C8),
        )
        // primary repeats frameDark, as in base, rather than frame.
        Season.AUGUST -> SeasonPalette(
            tile = Color(0xFF3FD0FF),
            tileDark = Color(0xFF1EA8D8),
            frame = Color(0xFFFF8A1E),
            frameDark = Color(0xFFD8680A),
            sand = Color(0xFFFFD25A),
            primary = Color(0xFFD8680A),
            secondary = Color(0xFF1E98C8),
            tertiary = Color(0xFFC79500),
        )
        Season.SEPTEMBER -> SeasonPalette(
            tile = Color(0xFFFFB23F),
            tileDark = Color(0xFFE08A14),
            frame = Color(0xFF8A5A3A),
            frameDark = Color(0xFF6A4026),
            sand = Color(0xFFFF5A5A),
            primary = Color(0xFF8A5A3A),
            secondary = Color(0xFFD07A08),
            tertiary = Color(0xFFC42828),
        )
        // secondary repeats tile and tertiary repeats frame, so primary is the only accent not
        // taken from a surface color.
        Season.OCTOBER -> SeasonPalette(
            tile = Color(0xFF7B3FD1),
            tileDark = Color(0xFF5A28A8),
            frame = Color(0xFF2A2238),
            frameDark = Color(0xFF16101F),
            sand = Color(0xFFFF8A1E),
            primary = Color(0xFFE06A00),
            secondary = Color(0xFF7B3FD1),
            tertiary = Color(0xFF2A2238),
        )
        // secondary repeats tileDark, and tertiary holds the same value as APRIL's frame and
        // primary.
        Season.NOVEMBER -> SeasonPalette(
            tile = Color(0xFFE8A05A),
            tileDark = Color(0xFFC47A34),
            frame = Color(0xFF7A4A2A),
            frameDark = Color(0xFF5A341A),
            sand = Color(0xFFFF7043),
            primary = Color(0xFFA0522D),
            secondary = Color(0xFFC47A34),
            tertiary = Color(0xFF3A9A1E),
        )
        // secondary repeats tileDark, while primary and tertiary match none of this palette's
        // surface colors.
        Season.DECEMBER -> SeasonPalette(
            tile = Color(0xFF2EA84A),
            tileDark = Color(0xFF1E8034),
            frame = Color(0xFFE8343C),
            frameDark = Color(0xFFB81E26),
            sand = Color(0xFFFFFFFF),
            primary = Color(0xFFC8202A),
            secondary = Color(0xFF1E8034),
            tertiary = Color(0xFFB8860B),
        )
        // None of the three accents here repeats a surface color of this palette, and sand holds
        // the same value as JANUARY's frame and sand.
        Season.SWISS -> SeasonPalette(
            tile = Color(0xFFE30A17),
            tileDark = Color(0xFFBA0812),
            frame = Color(0xFFF2F2F2),
            frameDark = Color(0xFFC8C8C8),
            sand = Color(0xFFFFC800),
            primary = Color(0xFFC8102E),
            secondary = Color(0xFF9A6A00),
            tertiary = Color(0xFF5A6570),
        )
    }
}
