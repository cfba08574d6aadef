package fr.quavivia.kairos.domain

/**
 * Domain logic for the backup dot shown on the settings icon.
 */
object BackupDot {

    /** Known state of the last backup export. */
    enum class Last { NOT_CONFIGURED, OK, WARNING, ERROR, OUT_OF_REACH }

    /** Color of the dot: green (nothing to signal), orange (attention), red (error). */
    enum class Color { GREEN, ORANGE, RED }

    /** Reason matching the text shown on the dot screen. */
    enum class Reason { NOT_CONFIGURED, OK, OUT_OF_REACH_TOLERATED, NOT_SEEN_TOO_LONG, WARNING, ERROR }

    data class Result(val color: Color, val reason: Reason)

    /** Two weeks without a successful export -> orange. */
    const val NAS_TOLERANCE_DAYS = 14L
    const val DAY_MS = 86_400_000L

    /** Reminder cadence (~ 1/month) while no backup is configured. */
    const val REMINDER_EVERY_MS = 30L * DAY_MS

    /** Test to show the reminder now (not configured, cadence elapsed). Pure. */
    fun reminderDue(configured: Boolean, lastReminderAt: Long, now: Long): Boolean {
        if (configured) return false
        // A zero lastReminderAt always gives false. The reminder becomes due exactly 2_592_000_000
        // ms after the last one.
        return lastReminderAt > 0L && now - lastReminderAt >= REMINDER_EVERY_MS
    }

    /**
     * Compute the dot. [watchSince] restarts the tolerance when it is more recent
     * than [lastSuccessAt]. Two weeks without a success -> orange.
     * Not configured, or an error, prevails.
     */
    fun of(
        configured: Boolean,
        last: Last,
        lastSuccessAt: Long,
        watchSince: Long,
        now: Long,
    ): Result {
        // Precedence: not configured beats error, error beats staleness, and staleness beats
        // WARNING and OUT_OF_REACH.
        if (!configured || last == Last.NOT_CONFIGURED) {
            return Result(Color.GREEN, Reason.NOT_CONFIGURED)
        }
        if (last == Last.ERROR) return Result(Color.RED, Reason.ERROR)

        // The tolerance counts from the later of the two. For example, with success at day 3 and
        // watch at day 10, the dot turns orange from day 24. When both are 0, the dot is never
        // stale.
        val since = maxOf(lastSuccessAt, watchSince)
        if (since > 0L && now - since >= NAS_TOLERANCE_DAYS * DAY_MS) {
            return Result(Color.ORANGE, Reason.NOT_SEEN_TOO_LONG)
        }
        return when (last) {
            Last.WARNING -> Result(Color.ORANGE, Reason.WARNING)
            // Being out of reach stays green until the 14-day tolerance runs out.
            Last.OUT_OF_REACH -> Result(Color.GREEN, Reason.OUT_OF_REACH_TOLERATED)
            else -> Result(Color.GREEN, Reason.OK)
        }
    }

    /**
     * Number of whole days since the last success (or [watchSince]).
     * 0 if untracked or if that moment lies in the future.
     */
    fun daysUnseen(lastSuccessAt: Long, watchSince: Long, now: Long): Long {
        val since = maxOf(lastSuccessAt, watchSince)
        // This keeps a clock set before since from giving negative days. Integer division
        // floors, so 13.9 days counts as 13.
        if (since <= 0L || now < since) return 0L
        return (now - since) / DAY_MS
    }
}
