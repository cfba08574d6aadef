package ch.quavivia.nassync

import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

/** Garde-fou des journaux répétitifs : une clé ne passe qu'une fois par jour. */
object DailyLog {
    private val seen = ConcurrentHashMap<String, LocalDate>()

    /** Vrai au premier appel du jour pour [key], faux ensuite jusqu'au lendemain. */
    fun first(key: String): Boolean {
        val today = LocalDate.now()
        return seen.put(key, today) != today
    }
}
