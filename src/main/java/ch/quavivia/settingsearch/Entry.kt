package ch.quavivia.settingsearch

/** How a setting is changed: a plain switch or anything else. */
enum class Kind { OTHER, TOGGLE }

/** Who may open a setting: everybody, or only with expert mode on. */
enum class Level { SIMPLE, EXPERT }

/** Where a hit leads: a page of its own, or a row on a tab of the settings. */
sealed class Target {
    /** The row to scroll to and flash, when there is one. */
    abstract val rowKey: String?

    data class Page(val route: String, override val rowKey: String?) : Target()

    data class Section(val tab: String, override val rowKey: String) : Target()
}

/**
 * One searchable setting.
 *
 * @param sectionKey key of the card the setting sits in ([cardKey])
 * @param section    shown title of that card ([cardTitle])
 * @param hint       optional second line ([subtitle])
 * @param aliases    extra search words in the current language ([keywords])
 * @param opensOnly  the hit only opens the place, it changes nothing by itself
 * @param path       breadcrumb in front of the card title
 */
data class Entry(
    val key: String,
    val title: String,
    val sectionKey: String,
    val section: String,
    val target: Target,
    val hint: String? = null,
    val aliases: List<String> = emptyList(),
    val level: Level = Level.SIMPLE,
    val kind: Kind = Kind.OTHER,
    val opensOnly: Boolean = false,
    val path: String = "",
) {
    val cardKey: String get() = sectionKey
    val cardTitle: String get() = section
    val subtitle: String? get() = hint
    val keywords: List<String> get() = aliases

    /** "Settings › General": the breadcrumb and the card, so any hit stays unambiguous. */
    fun fullPath(): String = if (path.isEmpty()) section else "$path › $section"
}
