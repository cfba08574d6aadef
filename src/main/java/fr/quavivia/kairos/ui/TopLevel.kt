package fr.quavivia.kairos.ui

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

/** A top-level navigation destination. */
internal data class TopLevel(
    val route: String,
    @StringRes val label: Int,
    val icon: ImageVector,
)
