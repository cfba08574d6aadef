package fr.quavivia.kairos.domain

import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Palette du widget de l'accueil — métier pur, testable.
 *
 * Réglage à 3 niveaux :
 * - SOBER    : fond du thème, texte selon la clarté du fond.
 * - ACCENT   : fond du thème + contour à la couleur d'ambiance.
 * - COLORFUL : fond à la couleur d'ambiance (adoucie vers le blanc si elle est
 *   assez claire), texte selon la clarté du fond.
 */
object WidgetPalette {

    private const val LIGHT_THRESHOLD = 0.4
    private const val WHITE = 0xFFFFFFFFL

    /** Proportion de blanc mêlée à la couleur d'ambiance en mode COLORFUL. */
    private const val PASTEL = 0.35

    /** Luminance au-delà de laquelle la couleur d'ambiance est adoucie en pastel. */
    private const val PASTEL_ABOVE = 0.30

    /** Épaisseur du contour (dp). */
    const val BORDER_DP = 4

    fun look(
        mode: WidgetColors,
        themeBackground: Long,
        moodColor: Long,
    ): WidgetLook = when (mode) {
        WidgetColors.SOBER -> WidgetLook(
            background = opaque(themeBackground),
            border = null,
            darkText = isLight(themeBackground),
        )
        WidgetColors.ACCENT -> {
            val ground = opaque(themeBackground)
            WidgetLook(
                background = ground,
                border = opaque(moodColor),
                darkText = isLight(ground),
            )
        }
        WidgetColors.COLORFUL -> {
            // Only colours brighter than 0.30 are lightened: a channel at 200 becomes 200 + 55 ×
            // 0.35 ≈ 219. Darker colours stay as they are.
            val background =
                if (luminance(moodColor) > PASTEL_ABOVE) mix(moodColor, WHITE, PASTEL)
                else opaque(moodColor)
            // Text ink is judged on the final, possibly lightened background.
            WidgetLook(
                background = background,
                border = null,
                darkText = isLight(background),
            )
        }
    }

    /** Vrai si la couleur est claire (luminance > 0.4) : encre foncée. */
    fun isLight(color: Long): Boolean = luminance(color) > LIGHT_THRESHOLD

    /**
     * Converts an sRGB channel to linear light, with the WCAG break point at 0.03928.
     */
    private fun luminanceLinear(channel: Int): Double {
        val s = channel / 255.0
        return if (s <= 0.03928) s / 12.92 else ((s + 0.055) / 1.055).pow(2.4)
    }

    /** Luminance relative WCAG (0..1). */
    fun luminance(color: Long): Double =
        luminanceLinear(red(color)) * 0.2126 +
            luminanceLinear(green(color)) * 0.7152 +
            luminanceLinear(blue(color)) * 0.0722

    /** Mélange [a] vers [b] à la proportion [t] (0 = a, 1 = b). */
    fun mix(a: Long, b: Long, t: Double): Long {
        // coerceIn keeps each channel within 0..255 even when t is outside 0..1; alpha is dropped,
        // so the result is always opaque.
        fun ch(x: Int, y: Int): Long = (x + (y - x) * t).roundToInt().coerceIn(0, 255).toLong()
        return argb(ch(red(a), red(b)), ch(green(a), green(b)), ch(blue(a), blue(b)))
    }

    /**
     * Alpha is forced to FF and RGB is kept; infix and/shl run left to right, so each channel is
     * masked before it is shifted back.
     */
    private fun opaque(color: Long): Long =
        0xFF000000L or (color.shr(16) and 0xFF shl 16) or (color.shr(8) and 0xFF shl 8) or (color and 0xFF)

    private fun argb(r: Long, g: Long, b: Long): Long = 0xFF000000L or (r shl 16) or (g shl 8) or b

    private fun red(c: Long) = (c shr 16 and 0xFF).toInt()
    private fun green(c: Long) = (c shr 8 and 0xFF).toInt()
    private fun blue(c: Long) = (c and 0xFF).toInt()
}
