/*
 * Holds an event form draft whose defaults are two weeks from today at 18:00, and derives from it
 * place presence, an epoch timestamp and validity.
 */
package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.data.db.Recurrence
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

/** Brouillon du formulaire d'événement (création/édition). */
data class EventForm(
    val loaded: Boolean = false,
    val isNew: Boolean = true,
    val name: String = "",
    val date: LocalDate = LocalDate.now().plusWeeks(2),
    val timeMinutes: Int = 18 * 60,
    val location: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val address: String = "",
    val description: String = "",
    val categoryId: String? = null,
    val recurrence: Recurrence = Recurrence.NONE,
    val templateId: String? = null,
) {
    /**
     * A place needs both coordinates; an address or location text alone does not count.
     */
    val hasPlace get() = latitude != null && longitude != null
    /**
     * Splits timeMinutes into hour and minute (1110 gives 18:30) and reads it in the device zone;
     * values outside 0 to 1439 make LocalTime.of throw.
     */
    val dateTimeMillis
        get() = LocalDateTime.of(date, LocalTime.of(timeMinutes / 60, timeMinutes % 60))
            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    /**
     * Only the name is checked, and whitespace alone fails.
     */
    val isValid get() = name.isNotBlank()
}
