package fr.quavivia.kairos.domain

import fr.quavivia.kairos.data.db.OffsetUnit
import fr.quavivia.kairos.data.db.OutOfWindowChoice
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import kotlin.math.abs

/**
 * Planification des notifications (logique pure) : trigger hors-fenêtre, rattrapage,
 * relances et calcul de l'alarme.
 */
object ReminderPlanner {

    /** Délai appliqué à un rattrapage immédiat. */
    const val CATCH_UP_DELAY_MS = 5_000L

    /** Fenêtre de rattrapage d'un jalon manqué (12 h). */
    const val CATCH_UP_WINDOW_MS = 12 * 60 * 60 * 1000L

    /** Délai de grâce d'un rappel exempté (une heure). */
    private const val EXEMPT_GRACE_MS = 60 * 60 * 1000L

    /** Plafond des relances, en minutes. */
    const val MAX_FOLLOW_UP_MINUTES = 180

    /** Tolérance autour de l'alerte du dimanche (10 min). */
    private const val SUNDAY_ALERT_TOLERANCE_MS = 10 * 60 * 1000L

    /** Jalons de notification d'une échéance, selon la plage autorisée et le choix hors plage. */
    fun plan(
        trigger: Long,
        unit: OffsetUnit,
        choice: OutOfWindowChoice,
        window: NotificationWindow,
        eventAt: Long,
        zone: ZoneId = ZoneId.systemDefault(),
    ): MilestonePlan {
        val triggerDt = LocalDateTime.ofInstant(Instant.ofEpochMilli(trigger), zone)
        // Week-end : alerte supplémentaire le lendemain du trigger, en fin de plage.
        val sundayAlert = if (unit == OffsetUnit.WEEKEND) {
            // Added whenever unit is WEEKEND, whatever the choice. A Saturday trigger gives Sunday
            // at end of window (21:00 by default).
            LocalDateTime.of(triggerDt.toLocalDate().plusDays(1), MilestoneCalculator.timeOf(window.endMinutes))
                .atZone(zone).toInstant().toEpochMilli()
        } else null

        val inWindow = window.contains(triggerDt)
        val conflict = !inWindow
        // Last window end strictly before the trigger. With 9–21, 23:30 gives 21:00 the same day
        // and 07:00 gives 21:00 the day before.
        val advancedTrigger = LocalDateTime.of(window.previousEnd(triggerDt).toLocalDate(),
            MilestoneCalculator.timeOf(window.endMinutes))
            .atZone(zone).toInstant().toEpochMilli()

        val fires = when {
            inWindow -> listOf(trigger)
            choice == OutOfWindowChoice.KEEP -> listOf(trigger)
            choice == OutOfWindowChoice.ADVANCE -> listOf(advancedTrigger)
            choice == OutOfWindowChoice.BOTH -> listOf(advancedTrigger, trigger)
            else -> {
                // Autres choix : notification au début de la prochaine plage autorisée si elle
                // précède l'échéance ; sinon on avance à la fin de plage précédente.
                val postponed = LocalDateTime.of(window.nextAllowed(triggerDt).toLocalDate(),
                    MilestoneCalculator.timeOf(window.startMinutes))
                    .atZone(zone).toInstant().toEpochMilli()
                // Fall back to advancing when the next window opening is not before the event.
                listOf(if (postponed < eventAt) postponed else advancedTrigger)
            }
        }

        // exemptAt is set only for an out-of-window trigger kept as is (KEEP or BOTH), so
        // resolveAlarm leaves it unshifted.
        return MilestonePlan(
            trigger = trigger,
            fires = (fires + listOfNotNull(sundayAlert)).sorted(),
            conflict = conflict,
            exemptAt = if (conflict && (choice == OutOfWindowChoice.KEEP ||
                    choice == OutOfWindowChoice.BOTH)
            ) trigger else null,
            sundayAlertAt = sundayAlert,
        )
    }

    /**
     * Prochaine notification, en tenant compte du rattrapage : un jalon passé, pas encore
     * notifié et dans la fenêtre de rattrapage, sonne peu après [now].
     */
    fun nextFire(
        fires: List<Long>,
        nextFireAt: Long?,
        lastNotifiedAt: Long?,
        eventAt: Long,
        now: Long,
    ): Long? {
        // Once the event has passed, nothing more fires.
        if (eventAt <= now) return null
        // With no notification yet, every past fire counts as not notified.
        val lastNotified = lastNotifiedAt ?: Long.MIN_VALUE
        val due = fires.mapNotNull { fire ->
            when {
                fire > now -> fire
                // A missed fire no more than 12 h old re-fires 5 s from now; a fire at now−3 h
                // gives now+5000. Older ones are dropped.
                lastNotified < fire && now - fire <= CATCH_UP_WINDOW_MS ->
                    now + CATCH_UP_DELAY_MS
                else -> null
            }
        }
        val snooze = nextFireAt?.let {
            when {
                it > now -> it
                // A past, unnotified snooze also re-fires in 5 s, with no 12 h limit.
                lastNotified < it -> now + CATCH_UP_DELAY_MS
                else -> null
            }
        }
        return listOfNotNull(snooze).plus(due).minOrNull()
    }

    /** Vrai si [at] tombe dans le délai de grâce du rappel exempté ([MilestonePlan.exemptAt])
     *  et que celui-ci n'a pas encore été notifié. */
    fun isExempt(plan: MilestonePlan, lastNotifiedAt: Long?, at: Long): Boolean {
        val exemptAt = plan.exemptAt ?: return false
        val lastNotified = lastNotifiedAt ?: Long.MIN_VALUE
        // Grace runs from exemptAt included to one hour later excluded.
        return lastNotified < exemptAt && (at - exemptAt) in 0 until EXEMPT_GRACE_MS
    }

    /** Vrai si [now] est proche de l'alerte du dimanche du plan. */
    fun isSundayAlert(plan: MilestonePlan, now: Long): Boolean {
        val sundayAlertAt = plan.sundayAlertAt ?: return false
        // Tolerance applies on both sides of the alert.
        return abs(now - sundayAlertAt) <= SUNDAY_ALERT_TOLERANCE_MS
    }

    /**
     * Relance suivante : au plus tôt [from] + [intervalMs] (et pas avant le délai de rattrapage),
     * calée par [alignLate] ; null si l'intervalle est nul ou si elle n'est pas avant l'échéance.
     */
    fun followUp(
        from: Long,
        now: Long,
        intervalMs: Long,
        lateStartMinutes: Int,
        window: NotificationWindow,
        eventAt: Long,
        zone: ZoneId = ZoneId.systemDefault(),
    ): Long? {
        if (intervalMs <= 0) return null
        // Never less than 5 s from now, even when from is long past.
        val next = maxOf(from + intervalMs, now + CATCH_UP_DELAY_MS)
        val aligned = alignLate(next, lateStartMinutes, window, zone)

        // Strictly before the event; equal time gives null.
        return if (aligned < eventAt) aligned else null
    }

    /**
     * Cale un rappel tardif sur la prochaine plage autorisée, pas avant [lateStartMinutes]
     * (si cette heure est dans la plage, sinon pas avant le début de plage).
     */
    fun alignLate(
        at: Long,
        lateStartMinutes: Int,
        window: NotificationWindow,
        zone: ZoneId = ZoneId.systemDefault(),
    ): Long {
        val start = window.nextAllowed(LocalDateTime.ofInstant(Instant.ofEpochMilli(at), zone))
        // The late start is used only if it lies inside the window.
        val startMinutes = if (window.contains(lateStartMinutes)) lateStartMinutes
        else window.startMinutes
        // This only pushes the time later within that day. With 9–21 and a 14:00 late start, 10:30
        // gives 14:00, 16:00 stays, and 22:00 gives 14:00 the next day.
        val cadence = if (start.hour * 60 + start.minute < startMinutes) {
            LocalDateTime.of(start.toLocalDate(), MilestoneCalculator.timeOf(startMinutes))
        } else start
        return cadence.atZone(zone).toInstant().toEpochMilli()
    }

    /** Prochaine alarme : la plus proche entre [pending] et le premier jalon après [now]. */
    fun nextAlarm(plan: MilestonePlan, pending: Long?, now: Long): Long? {
        // Relies on fires being sorted, as plan builds them.
        val firstFire = plan.fires.firstOrNull { it > now }
        return listOfNotNull(pending, firstFire).minOrNull()
    }

    /**
     * Heure effective de l'alarme prévue à [at] : telle quelle si exemptée ; calée par
     * [alignLate] pour une relance hors jalons après notification du trigger ; sinon décalée
     * à la prochaine plage autorisée.
     */
    fun resolveAlarm(
        at: Long,
        plan: MilestonePlan,
        nextFireAt: Long?,
        lastNotifiedAt: Long?,
        lateStartMinutes: Int,
        window: NotificationWindow,
        zone: ZoneId = ZoneId.systemDefault(),
    ): Long {
        if (isExempt(plan, lastNotifiedAt, at)) return at
        val lastNotified = lastNotifiedAt ?: Long.MIN_VALUE
        val alreadyNotified = lastNotified >= plan.trigger
        // Neither a planned fire nor the pending snooze, after the trigger was notified: treat it
        // as a follow-up.
        val missedFollowUp = at !in plan.fires && at != nextFireAt && alreadyNotified
        return if (missedFollowUp) alignLate(at, lateStartMinutes, window, zone)
        else millis(window.nextAllowed(local(at, zone)), zone)
    }

    private fun local(millis: Long, zone: ZoneId): LocalDateTime =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), zone)

    private fun millis(time: LocalDateTime, zone: ZoneId): Long =
        time.atZone(zone).toInstant().toEpochMilli()
}
