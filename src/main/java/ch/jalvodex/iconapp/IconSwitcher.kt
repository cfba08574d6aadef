/*
 * IconSwitcher keeps one launcher alias of the app enabled, letting IconRules pick which one from
 * the host's table, season and mood. apply stops early during the host's forbidden time unless the
 * reason is forced, then repairs the state the OS reports before choosing. It returns without
 * switching when the wanted alias is already the one active or when the guard delay since the
 * stored last change has not passed. After a switch holds, it bumps a per-day counter in
 * SharedPreferences and logs the change, with an extra line if the alias the app was opened from
 * is gone.
 */
package ch.jalvodex.iconapp

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/** Bascule les alias d'icône via le PackageManager ; le hasard est injecté. */
class IconSwitcher(
    private val ctx: Context,
    private val host: IconHost,
    private val random: (Int) -> Int = { Random.nextInt(it) },
) {
    companion object {
        const val PREFS = "iconapp"
        private const val KEY_LAST = "last_change"
        private const val KEY_COUNT = "count"
        private const val KEY_DAY = "count_day"

        /**
         * Gives the day key that IconRules.count compares to the stored one, in the device's
         * default time zone.
         */
        private val DAY = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM HH:mm:ss xxx", Locale.ROOT)
    }

    private val prefs: SharedPreferences = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val pm: PackageManager get() = ctx.packageManager

    private fun cn(alias: String) = ComponentName(ctx.packageName, host.aliasPackage + alias)

    /** État des alias tel que l'OS le connaît, pas tel que nous le demandons. */
    fun activeAliases(): Set<String> {
        val usual = IconRules.usualOf(host.table)
        return host.table.map { it.alias }.filter { alias ->
            when (pm.getComponentEnabledSetting(cn(alias))) {
                // DEFAULT means the manifest's own state; only the usual alias counts as on in
                // that state, so an untouched install reports exactly the usual alias.
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> alias == usual
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
                else -> false
            }
        }.toSet()
    }

    /**
     * Change l'icône si le moment l'impose, journalise le changement réel.
     */
    fun apply(reason: IconReason, now: Long = System.currentTimeMillis()): SwitchResult {
        if (host.forbiddenNow() && !reason.forced) return SwitchResult.NotNow

        val table = host.table
        val usual = IconRules.usualOf(table)
        val enabled = host.enabled()

        // Réparation de l'état actif avant de décider du changement.
        var active = activeAliases()
        // repair returns the usual alias when none is active, or when the feature is off and the
        // set is not the usual alias alone; with several active it returns the first sorted, e.g.
        // {".B", ".A"} gives ".A". active is replaced only if that switch holds.
        IconRules.repair(active, usual, enabled)?.let { keep ->
            if (switchTo(keep, active)) {
                val got = active.joinToString { label(it) }.ifEmpty { "aucune" }
                host.log('W', "Icône de l'appli réparée : $got → ${label(keep)}")
                active = setOf(keep)
            }
        }

        // current is null unless exactly one alias is active, and null is in no variant list, so
        // choose then picks a fresh variant.
        val current = active.singleOrNull()
        val wanted = IconRules.choose(table, enabled, host.season(), host.mood(), current, reason, random)
        if (wanted == current) return SwitchResult.Nothing

        val last = prefs.getLong(KEY_LAST, 0L)
        // With GUARD_MS at 60 000, last = 1 000 and now = 30 000 gives a difference of 29 000, so
        // the call returns Guarded; a forced reason or a stored 0 skips this.
        if (IconRules.guarded(now, last, reason)) return SwitchResult.Guarded

        // Écrit avec commit, avant la bascule.
        prefs.edit().putLong(KEY_LAST, now).commit()
        // The timestamp is already written, so a refused switch still starts the guard delay.
        if (!switchTo(wanted, active)) {
            // Android refuse la bascule : l'icône en place reste.
            host.log('W', "Icône de l'appli : ${label(wanted)} refusée par Android, ${label(current)} gardée")
            return SwitchResult.Failed("refused")
        }

        val today = DAY.format(Date(now))
        // Same stored day as today with count 3 gives 4; any other stored day restarts at 1.
        val (day, countToday) = IconRules.count(prefs.getString(KEY_DAY, "") ?: "", prefs.getInt(KEY_COUNT, 0), today)
        prefs.edit().putString(KEY_DAY, day).putInt(KEY_COUNT, countToday).apply()
        host.log('I', IconRules.logLine(label(current), label(wanted), reason,
            TIME.format(Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault()))) + " (changement $countToday du jour)")

        // Signale si l'icône d'où l'appli a été ouverte vient d'être retirée.
        val opened = TrampolineActivity.launchedFrom
        if (EntryRules.launchIconRemoved(
                opened, wanted, table.map { it.alias })
        ) {
            val (level, line) = EntryRules.removedLine(
                label(opened), TrampolineActivity.viaEntry)
            host.log(level, line)
        }
        // An empty old alias means no single alias was active.
        return SwitchResult.Changed(current ?: "", wanted)
    }

    /**
     * Active [target], puis désactive les autres alias actifs et l'habituelle.
     * Vrai si l'activation tient.
     */
    private fun switchTo(target: String, active: Set<String>): Boolean {
        val usual = IconRules.usualOf(host.table)
        // The target is enabled and read back before anything is disabled, so a refusal leaves the
        // previous aliases enabled.
        pm.setComponentEnabledSetting(cn(target), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        if (pm.getComponentEnabledSetting(cn(target)) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) return false
        (active + usual).filter { it != target }.forEach {
            pm.setComponentEnabledSetting(cn(it), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        }
        return true
    }

    // Falls back to the raw alias, then to "aucune" when the alias is null.
    private fun label(alias: String?) =
        host.table.firstOrNull { it.alias == alias }?.label ?: (alias ?: "aucune")
}
