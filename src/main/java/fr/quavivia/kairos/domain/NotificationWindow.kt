package fr.quavivia.kairos.domain

import java.time.LocalDateTime

/**
 * Plage horaire autorisée pour les notifications, en minutes depuis minuit (bornes incluses).
 */
data class NotificationWindow(
    val startMinutes: Int = DEFAULT_START,
    val endMinutes: Int = DEFAULT_END,
) {
    /**
     * Both bounds are inclusive. If start is after end, the range is empty and nothing is ever
     * allowed.
     */
    fun contains(minuteOfDay: Int): Boolean =
        minuteOfDay in startMinutes..endMinutes

    fun contains(time: LocalDateTime): Boolean =
        contains(time.hour * 60 + time.minute)

    /**
     * Première date/heure autorisée à partir de [time] : [time] s'il est dans la plage,
     * le début de plage du jour si l'on est avant ouverture, sinon le début de plage du lendemain.
     */
    fun nextAllowed(time: LocalDateTime): LocalDateTime {
        // Seconds are ignored, so 21:00:59 counts as minute 1260 and is still inside the default
        // window.
        val rawMinute = time.hour * 60 + time.minute
        return when {
            rawMinute < startMinutes -> time.toLocalDate().atTime(MilestoneCalculator.timeOf(startMinutes))
            rawMinute > endMinutes -> time.toLocalDate().plusDays(1)
                .atTime(MilestoneCalculator.timeOf(startMinutes))
            else -> time
        }
    }

    /** Dernière fin de plage strictement avant [time]. */
    fun previousEnd(time: LocalDateTime): LocalDateTime {
        val endToday = time.toLocalDate().atTime(MilestoneCalculator.timeOf(endMinutes))
        // Strictly before: at exactly 21:00:00 with the default window, this returns 21:00 of the
        // previous day.
        return if (endToday.isBefore(time)) endToday else endToday.minusDays(1)
    }

    companion object {
        const val DEFAULT_START = 9 * 60   // 09:00
        const val DEFAULT_END = 21 * 60    // 21:00
        const val LAST_MINUTE = 24 * 60 - 1

        /** Migration depuis les anciens paramètres « silence de nuit » (minutes depuis minuit). */
        fun fromNightSilence(enabled: Boolean?, silenceStart: Int?, silenceEnd: Int?): NotificationWindow {
            // Disabled silence means the whole day is allowed, 0..1439.
            if (enabled == false) return NotificationWindow(0, LAST_MINUTE)
            val s = silenceStart ?: OLD_SILENCE_START
            val e = silenceEnd ?: OLD_SILENCE_END
            // Only a custom silence crossing midnight is migrated. For example, silence 1380..360
            // (23:00 to 06:00) becomes window 360..1380, bounds included.
            val isDefault = s == OLD_SILENCE_START && e == OLD_SILENCE_END
            // Silence personnalisé chevauchant minuit → la plage est son complément.
            if (!isDefault && e < s) return NotificationWindow(e, s)
            // Sinon → fenêtre par défaut.
            return NotificationWindow()
        }

        private const val OLD_SILENCE_START = 22 * 60 // 1320
        private const val OLD_SILENCE_END = 7 * 60    // 420
    }
}
