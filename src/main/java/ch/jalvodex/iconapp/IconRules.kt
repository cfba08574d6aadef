package ch.jalvodex.iconapp

/** Les règles des icônes : logique pure. Le mécanisme Android est dans `IconSwitcher`. */
object IconRules {
    /** Délai minimal entre deux changements d'icône non forcés. */
    const val GUARD_MS = 60_000L

    /** Heures des réveils ambiants. */
    val AMBIENT_HOURS = listOf(0, 7, 12, 18, 22)

    /** Une variante au hasard, autre que l'actuelle s'il y en a plusieurs. */
    fun pick(variants: List<String>, current: String?, random: (Int) -> Int): String? {
        // No variant at all gives null, which callers then cannot use.
        if (variants.isEmpty()) return null
        // With a single variant it is returned even if it is the current one. If current is not in
        // the list, nothing is filtered out.
        val others = if (variants.size > 1) variants.filter { it != current } else variants
        // The injected random may return an out-of-range index, so it is clamped to a valid one.
        return others[random(others.size).coerceIn(0, others.size - 1)]
    }

    /** L'icône qui convient maintenant (saison avant humeur), ou l'habituelle. */
    fun choose(
        table: List<IconEntry>,
        enabled: Boolean,
        season: String?,
        mood: String?,
        current: String?,
        reason: IconReason,
        random: (Int) -> Int,
    ): String {
        val usual = usualOf(table)
        if (!enabled) return usual
        // Season wins over mood. A season with no entries in the table falls through to mood
        // rather than to the usual icon.
        season?.let {
            val options = chooseOf(table, IconGroup.SEASON, it)
            if (options.isNotEmpty()) return keepOrPick(options, current, reason, random)
        }
        mood?.let {
            val options = chooseOf(table, IconGroup.MOOD, it)
            if (options.isNotEmpty()) return keepOrPick(options, current, reason, random)
        }
        return usual
    }

    private fun chooseOf(table: List<IconEntry>, group: IconGroup, key: String) =
        table.filter { it.group == group && it.key == key }.map { it.alias }

    private fun keepOrPick(
        variants: List<String>, current: String?,
        reason: IconReason, random: (Int) -> Int,
    ) =
        if (
            current in variants && !reason.newVariant
        ) {
            // The current icon is kept unless the reason asks for a new variant, so repeated calls
            // do not reshuffle.
            current!!
        } else {
            pick(variants, current, random)!!
        }

    fun usualOf(table: List<IconEntry>): String =
        table.firstOrNull { it.group == IconGroup.USUAL }?.alias
            ?: error("La table des icônes n'a pas d'icône habituelle")

    /** Vrai si le dernier changement date de moins de [GUARD_MS], sauf raison forcée. */
    fun guarded(now: Long, lastChange: Long, reason: IconReason) =
        !reason.forced && lastChange > 0 && now - lastChange in 0 until GUARD_MS

    /**
     * Alias à activer pour réparer l'état actif, null s'il n'y a rien à faire.
     */
    fun repair(active: Set<String>, usual: String, enabled: Boolean): String? = when {
        // Plus d'icône active, ou désactivé sans l'habituelle seule.
        active.isEmpty() || (!enabled && active != setOf(usual)) -> usual
        // Plusieurs icônes actives : la première par ordre alphabétique.
        active.size > 1 -> active.sorted().first()
        else -> null
    }

    /** Une ligne du journal des changements d'icône. */
    fun logLine(oldLabel: String, newLabel: String, reason: IconReason, at: String) =
        "Icône de l'appli : $oldLabel → $newLabel, ${reason.label}, $at"

    /** Compteur par jour. */
    fun count(lastDay: String, lastCount: Int, today: String): Pair<String, Int> =
        today to (if (lastDay == today) lastCount + 1 else 1)

    /** Minutes jusqu'à la prochaine heure ambiante. */
    fun minutesToNextAmbient(minuteOfDay: Int): Int {
        val m = minuteOfDay.coerceIn(0, 1439)
        // The next hour must be strictly later. At minute 720 (12:00) this gives 1080 - 720 = 360.
        // At minute 1400 no hour is left, so the target is 0 * 60 + 1440 and the result is 40.
        val next = AMBIENT_HOURS.map { it * 60 }.firstOrNull { it > m } ?: (AMBIENT_HOURS.first() * 60 + 1440)
        return next - m
    }

    /**
     * Ce qui empêcherait les icônes de tourner : vide = table saine.
     */
    fun tableProblems(table: List<IconEntry>): List<String> = buildList {
        // Exactly one usual entry is required, because usualOf silently takes the first one.
        val usual = table.count { it.group == IconGroup.USUAL }
        if (usual != 1) add("habituelles : $usual (1 attendue)")
        table.groupBy { it.alias }.filterValues { it.size > 1 }.keys
            .forEach { add("alias en double : $it") }
        // The alias is appended to the alias package, so it must be a dot followed by a letter,
        // then letters, digits or underscores.
        Regex("^\\.[A-Za-z][A-Za-z0-9_]*$").let { form ->
            table.filterNot { it.alias matches form }.forEach { add("alias mal formé : ${it.alias}") }
        }
        // Usual entries are exempt because choose never looks them up by key.
        table.filter { it.group != IconGroup.USUAL && it.key.isBlank() }
            .forEach { add("clé vide : ${it.alias}") }
    }
}
