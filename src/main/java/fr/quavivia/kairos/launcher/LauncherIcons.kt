package fr.quavivia.kairos.launcher

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import ch.jalvodex.iconapp.EntryRules
import ch.jalvodex.iconapp.TrampolineActivity
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.MainActivity
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.domain.EventOverview
import fr.quavivia.kairos.domain.IconTrigger
import fr.quavivia.kairos.domain.LauncherChoice
import fr.quavivia.kairos.domain.Mood
import fr.quavivia.kairos.domain.MoodCalculator
import fr.quavivia.kairos.domain.MoodIcon
import fr.quavivia.kairos.domain.MoodRules
import fr.quavivia.kairos.domain.Season
import fr.quavivia.kairos.domain.SeasonCalendar
import fr.quavivia.kairos.ui.mascot.screenMoodContext
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Échange l'activity-alias de lancement contre celui qui correspond à la
 * saison ou à l'humeur du moment.
 *
 * 1. Après avoir activé la nouvelle icône, on relit l'état des composants.
 *    Si elle n'est pas ON, on n'éteint rien d'autre.
 *
 * 2. Un seul passage à la fois, sous [lock].
 *
 * 3. Chaque changement (ancienne icône, nouvelle, raison, déclencheur)
 *    s'écrit dans le journal.
 */
@Singleton
class LauncherIcons @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settings: SettingsRepository,
    private val events: EventRepository,
    private val logger: AppLogger
) {
    private val pm get() = context.packageManager
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later ones. IO suits the
     * PackageManager and settings calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A Mutex is not reentrant, so code holding it must never call apply or resetToUsual, or it
     * will wait on itself forever.
     */
    private val lock = Mutex()

    /**
     * The alias is appended to NAMESPACE with no separator added.
     */
    private fun component(alias: String) = ComponentName(context.packageName, "$NAMESPACE$alias")

    private fun isOn(alias: String) = when (pm.getComponentEnabledSetting(component(alias))) {
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
        // DEFAULT means the component was never toggled at runtime; the base alias is the only one
        // counted as on in that state.
        PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> alias == BASE_ALIAS
        else -> false
    }

    /**
     * The first enabled alias in ALL_ALIASES order wins, so if two are on, a season alias beats a
     * mood alias. If none is on, the base alias is assumed.
     */
    fun currentAlias(): String = ALL_ALIASES.firstOrNull { isOn(it) } ?: BASE_ALIAS

    /** Nom lisible d'une icône. */
    fun labelOf(alias: String): String = label(alias)

    /** Icône visée maintenant, selon la saison et l'humeur. */
    suspend fun targetAlias(now: Long = System.currentTimeMillis()): String {
        val s = settings.current()
        val season = if (s.easterEggs) SeasonCalendar.seasonFor(LocalDate.now()) else Season.BASE
        // With the mood icon off, the mood is pinned to SERENE and no events are read.
        if (!s.moodIcon) return LauncherChoice.target(s.moodIcon, season, Mood.SERENE)

        val config = EventOverview.config(s)
        val today = LocalDate.now()
        var impatient = false
        val list = events.getActiveEvents().map { event ->
            val milestones = events.getMilestones(event.id)
            val tasks = events.getTasks(event.id)
            val p = EventOverview.progress(event, milestones, tasks, config)
            val day = Instant.ofEpochMilli(event.dateTime).atZone(ZoneId.systemDefault()).toLocalDate()
            // Only events falling on today in the system zone with unfinished steps count. An
            // event whose total is 0 never makes the icon impatient.
            if (day == today && p.done < p.total) impatient = true
            p
        }
        // first() takes the current value of the flow and waits if none has been emitted yet.
        val activity = events.observeLastActivity().first()
        val mood = MoodCalculator.globalMood(list, now, activity)
        return LauncherChoice.target(s.moodIcon, season, MoodRules.forScreen(mood, screenMoodContext(s, false, now, impatient)))
    }

    /** Applique en tâche de fond. */
    fun applyLater(trigger: IconTrigger) {
        // Fire and forget: the returned line is dropped.
        scope.launch { apply(trigger) }
    }

    /**
     * Signale dans le journal l'icône par laquelle l'app a été ouverte,
     * quand elle vient d'être retirée.
     */
    private fun entryIconRemoved(currentAlias: String) {
        // Nothing is logged unless the app was opened through TrampolineActivity.
        val entry = TrampolineActivity.launchedFrom ?: return
        if (EntryRules.launchIconRemoved(entry, currentAlias, ALL_ALIASES)) {
            val (tag, line) = EntryRules.removedLine(labelOf(entry), TrampolineActivity.viaEntry)
            // Tag 'I' is logged as info; any other tag as a warning.
            if (tag == 'I') logger.info("Icon", line) else logger.warn("Icon", line)
        }
    }

    /**
     * Applique. Toujours sous lock : on ne mêle jamais deux changements.
     * [force] contourne le délai, mais JAMAIS la vérification ci-dessous.
     */
    suspend fun apply(
        trigger: IconTrigger,
        force: Boolean = false,
        now: Long = System.currentTimeMillis()
    ): String? = lock.withLock {
        runCatching {
            val s = settings.current()
            val from = currentAlias()
            // Nothing to do when the mood icon is off and none is showing. If a mood alias is
            // still shown with the setting off, the run continues so it gets swapped out.
            if (!force && trigger != IconTrigger.NIGHT && !s.moodIcon && !LauncherChoice.isMoodAlias(from)) {
                return@runCatching null
            }
            val to = targetAlias(now)
            if (!LauncherChoice.switchDue(
                    from,
                    to,
                    s.moodIconChangedAt,
                    now,
                    force,
                    // Le passage de la nuit ignore le délai entre deux changements.
                    trigger == IconTrigger.NIGHT
                )
            ) return@runCatching null

            // The time is stamped before any component changes, so a refused or failed switch
            // still restarts the delay.
            settings.setMoodIconChangedAt(now)

            // 1. Allumer la cible, même si elle est déjà l'icône courante.
            pm.setComponentEnabledSetting(component(to), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)

            // 2. VÉRIFIER avant d'éteindre le reste.
            if (!isOn(to)) {
                val line = context.getString(R.string.icon_log_refused, label(to))
                logger.warn("Icon", line)
                return@runCatching line
            }
            // 3. Seulement alors, plus de double icône dans le tiroir.
            ALL_ALIASES.filter { it != to }.forEach {
                // DONT_KILL_APP keeps the process alive while components are toggled.
                pm.setComponentEnabledSetting(component(it), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
            }

            val line = context.getString(R.string.icon_log_line, label(from), label(to), reason(to), triggerLabel(trigger))
            logger.info("Icon", line)

            entryIconRemoved(to)

            // 4. Republier les raccourcis après le changement d'icône.
            publishShortcuts()
            // A non-null line means a switch or a refusal. null means nothing was due or an error
            // occurred.
            line
        }.getOrElse {
            // On journalise l'erreur sans planter.
            logger.warn("Icon", context.getString(R.string.icon_log_error, it.javaClass.simpleName))
            // With null, changeNow falls back to its "no change" message.
            null
        }
    }

    /** Bouton « Changer maintenant » : ignore le délai, pas la vérification. */
    suspend fun changeNow(): String =
        apply(IconTrigger.BUTTON, force = true) ?: context.getString(R.string.icon_now_none, label(currentAlias()))

    /** Applique tout de suite l'icône calculée, comme le passage de la nuit. */
    suspend fun applyTarget(): Boolean = apply(IconTrigger.NIGHT) != null

    /**
     * Coupe l'icône d'humeur et remet l'icône habituelle (de saison si activé).
     * Sous le lock, jamais en parallèle d'un changement.
     */
    suspend fun resetToUsual(now: Long = System.currentTimeMillis()): String = lock.withLock {
        runCatching {
            // The setting is written first, so the settings read just after already have the mood
            // icon off. It stays off even if the switch below is refused.
            settings.setMoodIcon(false)
            val s = settings.current()
            val season = if (s.easterEggs) SeasonCalendar.seasonFor(LocalDate.now()) else Season.BASE
            // Sans humeur : icône de saison ou de base.
            val home = LauncherChoice.target(false, season, Mood.SERENE)
            // Read before any toggling so the log names what was shown. It can list two aliases if
            // both were on.
            val from = ALL_ALIASES.filter { isOn(it) }

            settings.setMoodIconChangedAt(now)
            // Allumée d'abord ; les AUTRES ne sont retirées que si elle est bien active.
            pm.setComponentEnabledSetting(component(home), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            if (!isOn(home)) {
                val line = context.getString(R.string.icon_log_refused, label(home))
                logger.warn("Icon", line)
                return@runCatching line
            }
            ALL_ALIASES.filter { it != home }.forEach {
                pm.setComponentEnabledSetting(component(it), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
            }
            // The list is empty only if every alias is disabled; the base name then stands in.
            val fromLabel = from.joinToString { label(it) }.ifBlank { label(BASE_ALIAS) }
            val line = context.getString(R.string.icon_reset_line, fromLabel, label(home))
            logger.info("Icon", line)
            // L'icône du lanceur bouge : les raccourcis suivent (cf. apply).
            publishShortcuts()
            line
        }.getOrElse {
            // L'erreur est journalisée et renvoyée comme message.
            context.getString(R.string.icon_log_error, it.javaClass.simpleName).also {
                logger.warn("Icon", it)
            }
        }
    }

    /**
     * Aliases that are neither a mood icon nor the base share one generic season name.
     */
    private fun label(alias: String): String =
        MoodIcon.ofAlias(alias)?.let { context.getString(nameOf(it)) }
            ?: context.getString(if (alias == BASE_ALIAS) R.string.icon_name_base else R.string.icon_name_season)

    private fun reason(alias: String): String = context.getString(
        when {
            // The mood check comes first, so a mood alias never gets the usual or season reason.
            LauncherChoice.isMoodAlias(alias) -> R.string.icon_reason_mood
            alias == BASE_ALIAS -> R.string.icon_reason_usual
            else -> R.string.icon_reason_season
        }
    )

    private fun triggerLabel(trigger: IconTrigger): String =
        context.getString(
            when (trigger) {
                IconTrigger.APP_LEFT -> R.string.icon_trigger_app_left
                IconTrigger.HOURLY -> R.string.icon_trigger_hourly
                IconTrigger.NIGHT -> R.string.icon_trigger_night
                IconTrigger.BUTTON -> R.string.icon_trigger_button
                IconTrigger.SETTING_OFF -> R.string.icon_trigger_setting_off
            }
        )

    /** Publie les raccourcis dynamiques ; un échec est seulement journalisé. */
    fun publishShortcuts() {
        runCatching {
            // Fixed ids, and setDynamicShortcuts replaces the whole dynamic set, so republishing
            // never adds duplicates.
            val add = ShortcutInfoCompat.Builder(context, "new_event")
                .setShortLabel(context.getString(R.string.shortcut_new_event))
                .setLongLabel(context.getString(R.string.shortcut_new_event_long))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_shortcut_add))
                .setIntent(MainActivity.actionIntent(context, "fr.quavivia.kairos.action.NEW_EVENT"))
                .build()
            val status = ShortcutInfoCompat.Builder(context, "next_event")
                .setShortLabel(context.getString(R.string.shortcut_next_event))
                .setLongLabel(context.getString(R.string.shortcut_next_event_long))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_shortcut_next))
                .setIntent(MainActivity.actionIntent(context, "fr.quavivia.kairos.action.OPEN_NEXT"))
                .build()
            ShortcutManagerCompat.setDynamicShortcuts(context, listOf(add, status))
        }.onFailure {
            // Un refus est seulement journalisé.
            logger.warn("Icon", "Shortcuts not published: ${it.message}")
        }
    }

    private fun nameOf(icon: MoodIcon): Int = when (icon) {
        MoodIcon.GLASS -> R.string.icon_name_glass
        MoodIcon.SERENE -> R.string.icon_name_serene
        MoodIcon.IMPATIENT -> R.string.icon_name_impatient
        MoodIcon.FURIOUS -> R.string.icon_name_furious
        MoodIcon.DISAPPOINTED -> R.string.icon_name_disappointed
        MoodIcon.SLEEPY -> R.string.icon_name_sleepy
        MoodIcon.PANICKED -> R.string.icon_name_panicked
        MoodIcon.PARTY -> R.string.icon_name_party
        MoodIcon.NIGHT -> R.string.icon_name_night
        MoodIcon.CALM -> R.string.icon_name_calm
        MoodIcon.MELT -> R.string.icon_name_melt
    }

    companion object {
        const val NAMESPACE = "fr.quavivia.kairos"
        const val ALIAS_PREFIX = "$NAMESPACE.Launcher"

        val BASE_ALIAS = LauncherChoice.seasonAlias(Season.BASE)

        /**
         * Order matters: season aliases come before mood aliases, which sets the priority in
         * currentAlias.
         */
        val ALL_ALIASES: List<String> =
            Season.entries.map { LauncherChoice.seasonAlias(it) } + MoodIcon.entries.map { it.aliasName }

        /** Nom de classe complet de l'activity-alias d'une saison. */
        fun aliasClass(season: Season): String = "$NAMESPACE${LauncherChoice.seasonAlias(season)}"
    }
}
