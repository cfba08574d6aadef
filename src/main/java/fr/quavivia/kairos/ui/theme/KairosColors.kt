package fr.quavivia.kairos.ui.theme

import androidx.compose.ui.graphics.Color

/** Kairos-only semantic colors. */
data class KairosColors(
    val warning: Color,
    val error: Color,
    val success: Color,
    val neutral: Color,
)
