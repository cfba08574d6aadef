package fr.quavivia.kairos.domain

/** Apparence calculée du widget. */
data class WidgetLook(
    val background: Long,
    /** Contour éventuel (ARGB) — null si pas de contour. */
    val border: Long?,
    val darkText: Boolean,
)
