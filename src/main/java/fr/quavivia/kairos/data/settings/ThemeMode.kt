/*
 * Defines the three theme mode values: SYSTEM, LIGHT and DARK.
 */
package fr.quavivia.kairos.data.settings

enum class ThemeMode { SYSTEM, LIGHT, DARK }
