/*
 * Holds a fixed table of searchable settings and turns it into search entries for the current
 * language. Each private `Spec` names a setting key, the names of its title, section and optional
 * hint texts, where it lives, and French and English alias lists. `stringNames` collects every
 * text name the table and the breadcrumbs use, and `keys` lists the setting keys in table order.
 * `entries` runs every text name through the caller's `text` function. It picks a navigation
 * target and a breadcrumb for each spec and attaches the alias list matching the language prefix.
 */
package fr.quavivia.kairos.ui.settings.search

import ch.quavivia.settingsearch.Entry
import ch.quavivia.settingsearch.Kind
import ch.quavivia.settingsearch.Level
import ch.quavivia.settingsearch.Target

/**
 * Index des réglages pour la recherche : chaque réglage associe une clé, ses textes
 * (titre, section, indice) et des synonymes bilingues. [entries] résout les textes
 * dans la langue courante.
 */
object KairosSettingsIndex {

    /**
     * Tab identifier passed as the first argument of `Target.Section` for every spec that has no
     * `page` and whose `where` is `SETTINGS`.
     */
    const val TAB_SETTINGS = "settings"
    /**
     * Tab identifier used in `Target.Section` for specs whose `where` is `JOURNAL`.
     */
    const val TAB_JOURNAL = "journal"
    /**
     * Page identifier with two uses: it is the explicit `page` of the `backup_sync` spec, and
     * `entries` uses it as the `Target.Page` for every spec whose `where` is `SYNC`.
     */
    const val PAGE_SYNC = "sync"

    /** Clé du texte de l'onglet Journal. */
    const val JOURNAL_CARD = "settings_tab_journal"

    /**
     * Decides both the navigation target and the breadcrumb path in `entries`. A spec that omits
     * it defaults to `SETTINGS`.
     */
    private enum class Where { SETTINGS, JOURNAL, SYNC }

    /**
     * `title`, `section` and `hint` hold text names, not displayed text; `entries` resolves them
     * through `text`. `fr` and `en` are used as-is as search aliases, one list or the other
     * depending on the language. With no arguments beyond the three strings, a spec is a
     * SIMPLE-level, OTHER-kind item on the main settings tab with no hint and no aliases.
     */
    private class Spec(
        val key: String,
        val title: String,
        val section: String,
        val where: Where = Where.SETTINGS,
        val hint: String? = null,
        val kind: Kind = Kind.OTHER,
        val level: Level = Level.SIMPLE,
        val opensOnly: Boolean = false,
        /** Sous-onglet (PAGE_*) quand le réglage vit hors du Réglages principal. */
        val page: String? = null,
        val fr: List<String> = emptyList(),
        val en: List<String> = emptyList(),
    )

    /**
     * `entries` and `keys` keep this order, and each key appears only once. Aliases are written in
     * lowercase without accents, for example "francais", "noel", "meteo" and "avance". Several
     * aliases contain spaces, such as "ne pas deranger" and "phrase secrete". A spec's `section`
     * name also becomes the `sectionKey` of its entry.
     */
    private val specs: List<Spec> = listOf(
        Spec("language", "settings_language", "settings_general",
            fr = listOf("langue", "francais", "anglais"),
            en = listOf("language", "french", "english")),
        Spec("theme", "settings_theme", "settings_general",
            fr = listOf("sombre", "clair", "nuit", "couleurs"),
            en = listOf("dark", "light", "night", "colours", "colors")),
        Spec("widget_colors", "settings_widget_colors", "settings_general",
            fr = listOf("widget", "couleurs"), en = listOf("widget", "colors")),
        Spec("calm_mode", "settings_calm_mode", "settings_general",
            kind = Kind.TOGGLE, hint = "settings_calm_mode_hint",
            fr = listOf("calme", "impatient"), en = listOf("calm", "impatient")),
        Spec("easter_eggs", "settings_easter_eggs", "settings_general",
            kind = Kind.TOGGLE, hint = "settings_easter_eggs_hint",
            fr = listOf("saison", "noel", "surprise"),
            en = listOf("season", "christmas", "surprise")),
        // ── Icône ──
        Spec("mood_icon", "settings_mood_icon", "settings_general",
            kind = Kind.TOGGLE, hint = "settings_mood_icon_hint",
            fr = listOf("icone", "logo", "humeur"), en = listOf("icon", "logo", "mood")),
        Spec("icon_reset", "icon_reset", "settings_general",
            hint = "icon_reset_hint",
            fr = listOf("icone", "logo", "humeur"), en = listOf("icon", "logo", "mood")),
        // Réservé au niveau Expert.
        Spec("icon_now", "icon_now", "settings_general", level = Level.EXPERT,
            fr = listOf("icone", "logo", "humeur"), en = listOf("icon", "logo", "mood")),
        Spec("birthday", "birthday_setting", "settings_general",
            fr = listOf("anniversaire", "naissance"),
            en = listOf("birthday", "birth")),
        Spec("weather", "settings_weather", "settings_general",
            kind = Kind.TOGGLE, hint = "settings_weather_hint",
            fr = listOf("meteo", "temps", "pluie"), en = listOf("weather", "rain")),
        Spec("device_name", "settings_device_name", "settings_general",
            fr = listOf("appareil", "telephone", "nom"),
            en = listOf("device", "phone", "name")),
        Spec("default_time", "settings_default_time", "settings_reminders",
            fr = listOf("heure", "rappel"), en = listOf("time", "reminder")),
        Spec("eve_time", "settings_eve_time", "settings_reminders",
            fr = listOf("veille", "j-1"), en = listOf("eve", "day before")),
        Spec("day_offset", "settings_day_offset", "settings_reminders",
            fr = listOf("jour j"), en = listOf("d-day")),
        Spec("default_milestones", "settings_default_milestones", "settings_reminders",
            hint = "settings_default_milestones_hint",
            fr = listOf("etapes", "jalons", "j-7", "j-1"),
            en = listOf("steps", "milestones")),
        Spec("milestone_add", "milestone_add", "settings_reminders",
            fr = listOf("etape", "jalon"), en = listOf("step", "milestone")),
        Spec("milestones_reset", "settings_reset_milestones", "settings_reminders",
            opensOnly = true,
            fr = listOf("jalons", "defaut"), en = listOf("milestones", "default")),
        Spec("permission_notifications", "permission_notifications", "settings_notifications",
            fr = listOf("autorisation", "permission"), en = listOf("permission", "allow")),
        Spec("permission_alarms", "permission_alarms", "settings_notifications",
            fr = listOf("alarme", "autorisation", "exacte"),
            en = listOf("alarm", "permission", "exact")),
        Spec("notification_style", "settings_notification_style", "settings_notifications",
            fr = listOf("son", "sonnerie", "vibreur", "silencieux"),
            en = listOf("sound", "vibrate", "silent")),
        Spec("system_channels", "settings_system_channels", "settings_notifications",
            fr = listOf("son", "sonnerie", "canal"), en = listOf("sound", "ringtone", "channel"),
            hint = "settings_system_channels_hint"),
        Spec("snooze", "settings_snooze", "settings_notifications",
            fr = listOf("plus tard", "snooze", "reporter"),
            en = listOf("later", "snooze", "postpone")),
        Spec("follow_up", "settings_follow_up", "settings_notifications",
            kind = Kind.TOGGLE, hint = "settings_follow_up_hint",
            fr = listOf("repeter", "relance", "insister"),
            en = listOf("repeat", "nag", "insist")),
        Spec("follow_up_every", "settings_follow_up_every", "settings_notifications",
            fr = listOf("repeter", "relance", "insister"), en = listOf("repeat", "nag", "insist")),
        Spec("late_start", "settings_late_start", "settings_notifications",
            fr = listOf("retard", "tache"), en = listOf("late", "task")),
        Spec("notification_window", "settings_window", "settings_notifications",
            hint = "settings_window_hint",
            fr = listOf("nuit", "ne pas deranger", "heures calmes", "plage"),
            en = listOf("night", "do not disturb", "quiet hours")),
        Spec("category_new", "category_new", "settings_categories",
            fr = listOf("categorie", "couleur"), en = listOf("category", "colour")),
        // ── Sauvegarde & synchro : sous-onglet dédié ──
        Spec("backup_sync", "settings_backup_sync", "settings_data", page = PAGE_SYNC,
            fr = listOf("nas", "sauvegarde", "synchro", "synology", "webdav", "backup"),
            en = listOf("nas", "backup", "sync", "synology", "webdav"),
            hint = "settings_backup_sync_hint"),
        Spec("trash", "trash_title", "settings_data", page = "trash",
            fr = listOf("supprimes", "effaces", "poubelle"),
            en = listOf("deleted", "bin", "removed"),
            hint = "trash_info"),
        Spec("update_check", "update_check", "update_section",
            fr = listOf("version", "nouvelle"), en = listOf("version", "new")),
        Spec("update_news", "update_see_news", "update_section",
            fr = listOf("nouveautes", "version"), en = listOf("news", "version")),
        Spec("share_details", "settings_share_details", "update_section",
            kind = Kind.TOGGLE, fr = listOf("modele", "android", "ameliorer"),
            en = listOf("model", "android", "improve")),
        Spec("beta_code", "beta_code", "beta_section",
            fr = listOf("beta", "test", "code"), en = listOf("beta", "test", "code"),
            hint = "beta_code_hint"),
        Spec("beta_on", "settings_beta_on", "beta_section",
            kind = Kind.TOGGLE, fr = listOf("beta", "test"), en = listOf("beta", "test"),
            hint = "settings_beta_on_hint"),
        Spec("expert_mode", "settings_expert_mode", "settings_expert",
            kind = Kind.TOGGLE, hint = "settings_expert_mode_hint",
            fr = listOf("expert", "avance"), en = listOf("expert", "advanced")),
        Spec("onboarding", "settings_onboarding", "settings_about", hint = "settings_onboarding_hint",
            fr = listOf("presentation", "tutoriel", "aide"),
            en = listOf("introduction", "tutorial", "help")),
        Spec("version", "settings_version", "settings_about",
            fr = listOf("version", "numero"), en = listOf("version", "number")),
        // ── Sous-onglet Journal ──
        Spec("log_level", "log_level_title", "settings_tab_journal",
            where = Where.JOURNAL, fr = listOf("journal", "detail", "log"),
            en = listOf("journal", "detail", "log")),
        Spec("log_search", "log_search", "settings_tab_journal",
            where = Where.JOURNAL, fr = listOf("journal", "log"), en = listOf("journal", "log")),
        Spec("log_export", "log_export", "settings_tab_journal",
            where = Where.JOURNAL, fr = listOf("journal", "log"), en = listOf("journal", "log")),
        Spec("log_clear", "log_clear", "settings_tab_journal",
            where = Where.JOURNAL, opensOnly = true,
            fr = listOf("journal", "log", "effacer"), en = listOf("journal", "log", "clear")),
        // ── Sous-onglet Synchronisation ──
        Spec("sync_now", "sync_now", "sync_title",
            where = Where.SYNC, fr = listOf("synchro", "nas"), en = listOf("sync", "nas")),
        Spec("sync_conflicts", "sync_conflicts", "sync_conflicts",
            where = Where.SYNC, fr = listOf("conflit", "synchro"),
            en = listOf("conflict", "sync")),
        Spec("sync_nas", "sync_nas", "sync_nas",
            where = Where.SYNC, hint = "sync_nas_hint",
            fr = listOf("nas", "synology", "webdav", "adresse", "dossier"),
            en = listOf("nas", "synology", "webdav", "address", "folder")),
        Spec("sync_folder", "sync_folder", "sync_folder",
            where = Where.SYNC, hint = "sync_folder_hint",
            fr = listOf("drive", "onedrive", "google", "cloud", "nuage"),
            en = listOf("drive", "onedrive", "google", "cloud")),
        Spec("sync_auto", "sync_auto", "sync_backup",
            where = Where.SYNC, kind = Kind.TOGGLE, hint = "sync_auto_hint",
            fr = listOf("sauvegarde", "automatique"), en = listOf("backup", "automatic")),
        Spec("sync_encrypt", "encryption_title", "sync_backup",
            where = Where.SYNC, kind = Kind.TOGGLE,
            fr = listOf("mot de passe", "chiffrement", "phrase secrete"),
            en = listOf("password", "encryption", "passphrase")),
        Spec("sync_encrypt_change", "encryption_change", "sync_backup",
            where = Where.SYNC, fr = listOf("mot de passe", "chiffrement", "phrase secrete"),
            en = listOf("password", "encryption", "passphrase")),
        Spec("sync_export", "sync_export", "sync_backup",
            where = Where.SYNC, fr = listOf("json", "sauvegarde", "fichier"),
            en = listOf("json", "backup", "file")),
        Spec("sync_import", "sync_import", "sync_backup",
            where = Where.SYNC, opensOnly = true,
            fr = listOf("json", "fichier"), en = listOf("json", "file")),
        Spec("sync_restore", "sync_restore", "sync_backup",
            where = Where.SYNC, opensOnly = true,
            fr = listOf("sauvegarde", "restaurer", "retour"),
            en = listOf("backup", "restore")),
        Spec("sync_history", "sync_history", "sync_history",
            where = Where.SYNC, fr = listOf("historique", "modifications"),
            en = listOf("history", "changes")),
    )

    /**
     * Same value as the literal page of the `trash` spec. Because it is a `const`, its value is
     * fixed at compile time, so declaring it after `specs` has no effect on initialisation.
     */
    const val PAGE_TRASH = "trash"

    /** Noms des textes utilisés par l'index (titres, sections, indices) et par le fil d'Ariane. */
    val stringNames: Set<String> = (specs.flatMap {
        // Each spec adds its title and section names, plus its hint name when it has one. The two
        // extra names are the ones `entries` resolves for the breadcrumbs. Converting to a set
        // drops repeats, so "settings_general", shared by many specs, appears once. "sync_title"
        // appears once as well, even though it is also the section of `sync_now`.
        listOf(it.title, it.section) + listOfNotNull(it.hint)
    } + listOf("nav_settings", "sync_title")).toSet()

    /** Clés de tous les réglages indexés. */
    val keys: List<String> = specs.map { it.key }

    /**
     * Construit les [Entry] dans la langue courante ([text] résout les clés de texte),
     * avec mots-clés et niveau.
     */
    fun entries(lang: String, text: (String) -> String): List<Entry> {
        // Only the prefix is tested, so "fr", "fr-CA" and "fr_FR" all select the French aliases.
        // Any other value, including an empty string, selects the English lists.
        val french = lang.startsWith("fr")
        // Resolved once per call and shared by every entry, instead of once per spec.
        val settingsLabel = text("nav_settings")
        // The sync breadcrumb extends the settings one. If `text` returned "Réglages" and
        // "Synchronisation", the result would be "Réglages › Synchronisation".
        val syncLabel = settingsLabel + " › " + text("sync_title")
        // Produces exactly one entry per spec, in table order. For each spec, `text` is called for
        // the title and section, and for the hint when it is not null.
        return specs.map { spec ->
            Entry(
                key = spec.key,
                title = text(spec.title),
                sectionKey = spec.section,
                section = text(spec.section),
                target = when {
                    // An explicit `page` wins over `where`. `backup_sync` has `where` `SETTINGS`
                    // but `page` "sync", so it yields `Page("sync", null)`; `trash` yields
                    // `Page("trash", null)`. Both pass null where the other branches pass the
                    // setting key.
                    spec.page != null -> Target.Page(spec.page, null)
                    // A sync-page setting carries its own key alongside the page, so `sync_auto`
                    // yields `Page("sync", "sync_auto")`.
                    spec.where == Where.SYNC -> Target.Page(PAGE_SYNC, spec.key)
                    // Journal settings go to the journal tab, for example `log_clear` yields
                    // `Section("journal", "log_clear")`. Everything else falls through to
                    // `Section("settings", key)`.
                    spec.where == Where.JOURNAL ->
                        Target.Section(TAB_JOURNAL, spec.key)
                    else -> Target.Section(TAB_SETTINGS, spec.key)
                },
                hint = spec.hint?.let(text),
                aliases = if (french) spec.fr else spec.en,
                level = spec.level,
                kind = spec.kind,
                opensOnly = spec.opensOnly,
                path = when (spec.where) {
                    // The path depends only on `where`, not on `page`. `backup_sync` therefore
                    // gets the plain settings breadcrumb even though its target is the sync page,
                    // and only specs with `where` `SYNC` get the longer label.
                    Where.SYNC -> syncLabel
                    // Le Journal reprend le fil d'Ariane des Réglages.
                    else -> settingsLabel
                },
            )
        }
    }
}
