package ch.quavivia.settingsearch

/** One hit: the entry, its score and the inclusive ranges of the title to highlight. */
data class Hit(val entry: Entry, val score: Int, val titleRanges: List<IntRange>)

/** The hits of one card, best first. */
data class Group(val cardKey: String, val cardTitle: String, val hits: List<Hit>)

/** A hit of a [SearchSource], shown apart from the settings, without score. */
data class ExtraHit(val group: String, val title: String)

/** The hits of the extra sources that share a group name. */
data class ExtraGroup(val name: String, val hits: List<ExtraHit>)

/** A further place to search (e.g. the app's own content). */
fun interface SearchSource {
    fun search(query: String): List<ExtraHit>
}

/** What a search found: the settings hits grouped by card, plus the extra groups. */
data class Results(val query: String, val groups: List<Group>, val extraGroups: List<ExtraGroup>) {
    /** Number of settings hits over all groups. */
    val count: Int get() = groups.sumOf { it.hits.size }
}
