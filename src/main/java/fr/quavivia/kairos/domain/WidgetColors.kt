package fr.quavivia.kairos.domain

/** Réglage des couleurs du widget. */
enum class WidgetColors { SOBER, ACCENT, COLORFUL }
