package ch.quavivia.settingsearch.ui

/** The texts of [SettingsSearchScreen], in the app's language. */
class SearchTexts(
    val back: String,
    val title: String,
    val hint: String,
    /** shown while the query is empty */
    val start: String,
    /** shown when a query finds nothing */
    val none: String,
    /** the header over the hits, for their number */
    val results: (Int) -> String,
    /** the notice on tapping an expert-only hit while expert mode is off */
    val expertMsg: String,
    /** appended to the path of such a hit */
    val expertTag: String,
    val recentTitle: String,
    val recentClear: String,
)

/**
 * Changes a setting right from the hit list. [apply] returns a token for [undo], or null when
 * nothing changed.
 */
interface InPlace {
    fun supports(key: String): Boolean
    fun current(key: String): String?
    fun choices(key: String): List<String>
    fun apply(key: String, value: String): Any?
    fun label(key: String, value: String): String
    fun changedText(title: String, valueLabel: String): String
    fun undo(token: Any)
    val undoText: String
}
