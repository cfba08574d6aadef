package fr.quavivia.kairos.domain

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Niveau d'impatience : plus l'heure avance sur une date gâchée, plus il monte.
 */
object Impatience {
    /**
     * Thresholds are minutes since midnight, e.g. 15 * 60 = 900 is 15:00.
     */
    const val AFTERNOON = 15 * 60
    const val EVENING = 18 * 60
    const val NOON = 12 * 60

    /** Niveau d'impatience maximal. */
    const val MAX_LEVEL = 3

    /**
     * Niveau d'impatience imposé par l'heure seule :
     * 0 avant [NOON], 1 à partir de 12 h, 2 à partir de 15 h, 3 à partir de 18 h.
     */
    fun levelAt(minuteOfDay: Int): Int = when {
        // Checks run from the earliest threshold, so each branch only needs an upper bound.
        minuteOfDay < NOON -> 0
        minuteOfDay < AFTERNOON -> 1
        minuteOfDay < EVENING -> 2
        else -> 3
    }

    /**
     * Niveau pour l'heure courante dans [zone].
     */
    fun levelNow(now: Long = System.currentTimeMillis(), zone: ZoneId = ZoneId.systemDefault()): Int {
        // Seconds are dropped, so 14:59:59 gives minute 899 and level 1.
        val t = Instant.ofEpochMilli(now).atZone(zone)
        return levelAt(t.hour * 60 + t.minute)
    }

    /**
     * Niveau d'une notification de rappel : 0 avant [NOON], sinon le plus haut du
     * niveau horaire et du nombre de rappels, borné à [MAX_LEVEL].
     */
    fun notificationLevel(minuteOfDay: Int, lateRemindersToday: Int): Int =
        if (minuteOfDay < NOON) 0
        else maxOf(levelAt(minuteOfDay), minOf(lateRemindersToday + 1, MAX_LEVEL))

    /**
     * Ne compte que les rappels déjà envoyés aujourd'hui.
     */
    fun lateRemindersToday(
        lastNotifiedAt: Long?,
        count: Int,
        now: Long,
        zone: ZoneId = ZoneId.systemDefault(),
    ): Int =
        if (lastNotifiedAt == null) 0
        else if (date(lastNotifiedAt, zone) == date(now, zone)) count else 0

    /**
     * Both instants are converted in the same zone, so a reminder at 23:59 is not counted at
     * 00:01.
     */
    private fun date(millis: Long, zone: ZoneId): LocalDate =
        Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
}
