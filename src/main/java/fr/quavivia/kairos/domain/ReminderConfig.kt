/*
 * Holds three reminder settings in minutes, each with a default.
 */
package fr.quavivia.kairos.domain

/**
 * The first two values count minutes since midnight; the offset is a duration.
 */
data class ReminderConfig(
    val defaultMinutes: Int = 9 * 60,   // 09:00
    val eveMinutes: Int = 20 * 60,      // 20:00
    val dayOffsetMinutes: Int = 2 * 60, // 2 h
)
