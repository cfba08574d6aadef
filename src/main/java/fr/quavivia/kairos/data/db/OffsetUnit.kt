package fr.quavivia.kairos.data.db

/**
 * Offset unit for a [MilestoneEntity], stored by name in a String column.
 */
enum class OffsetUnit { MINUTES, HOURS, DAYS, WEEKS, MONTHS, WEEKDAY, WEEKEND }
