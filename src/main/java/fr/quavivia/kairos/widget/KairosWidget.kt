package fr.quavivia.kairos.widget

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/** Couleur en valeur ARGB 32 bits non signée. */
private fun Color.argb(): Long = toArgb().toLong() and 0xFFFFFFFFL
