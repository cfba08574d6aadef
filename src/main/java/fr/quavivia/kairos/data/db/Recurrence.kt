/*
 * Lists the recurrence modes: none, or repeating weekly, monthly or yearly.
 */
package fr.quavivia.kairos.data.db

/** Recurrence mode. */
enum class Recurrence {
    NONE, WEEKLY, MONTHLY, YEARLY
}
