package ch.quavivia.settingsearch

/**
 * Der Such-Index und die Ranking-Logik (reine, testbare Logik ohne Android).
 *
 * Reine, lokale Substring-Suche mit einer einfachen Skoring-Regel; alle Texte werden
 * vorher mit [Norm.fold] vereinheitlicht.
 *
 * @param entries Sucheinträge
 * @param sources optionale weitere Quellen; ihre Treffer landen NICHT in der Kernsuche,
 *   sondern werden als [ExtraGroup]s ohne Score angehängt.
 */
class SettingSearch(
    private val entries: List<Entry>,
    private val sources: List<SearchSource> = emptyList(),
) {

    /**
     * Einmal aufbereitete Form eines Eintrags, damit die Suche über viele Einträge
     * pro Tastendruck schnell bleibt. Alles derselben [Norm.fold] unterzogen.
     */
    private class Prepared(
        val entry: Entry,
        val title: String,
        val subtitle: String,
        val card: String,
        val keywords: List<String>,
    )

    /**
     * Folding happens once at construction, so each keystroke only runs substring checks.
     */
    private val prepared: List<Prepared> = entries.map { e ->
        Prepared(
            entry = e,
            title = Norm.fold(e.title),
            subtitle = Norm.fold(e.subtitle ?: ""),
            card = Norm.fold(e.cardTitle),
            keywords = e.keywords.map(Norm::fold),
        )
    }

    /** Führt die Suche durch und liefert nach Karten gruppierte, absteigend sortierte Treffer. */
    fun search(query: String): Results {
        val tokens = Norm.tokens(query)
        // A blank query also skips every source, so extraGroups is empty too.
        if (tokens.isEmpty()) return Results(query, emptyList(), emptyList()) // leeres/reines Whitespace → kein Treffer

        data class Scored(val index: Int, val score: Int, val hit: Hit)
        val scored = prepared.mapIndexedNotNull { index, p ->
            var total = 0
            for (t in tokens) {
                val s = scoreToken(p, t)
                // Any token that scores 0 drops the whole entry. Otherwise the token scores add
                // up, e.g. title-start 15 plus keyword 4 gives 19.
                if (s == 0) return@mapIndexedNotNull null // jedes Token muss irgendwo vorkommen (UND)
                total += s
            }
            // Highlight ranges are computed on the folded title only. Keyword, subtitle and card
            // matches get no highlighting.
            Scored(index, total, Hit(p.entry, total, Highlight.ranges(p.title, tokens)))
        }

        // groupBy keeps the order in which each cardKey first appears in entries, so groups come
        // out in that order and are not re-sorted by score.
        val groups = scored.groupBy { it.hit.entry.cardKey }
            .map { (cardKey, hits) ->
                // Innerhalb einer Karte: Score absteigend, bei Gleichstand die originale
                // Reihenfolge – deterministisch.
                val sorted = hits.sortedWith(compareByDescending<Scored> { it.score }.thenBy { it.index })
                // Every hit in a group shares one cardKey, so the top hit's cardTitle serves as
                // the group title.
                Group(cardKey, sorted.first().hit.entry.cardTitle, sorted.map { it.hit })
            }
        return Results(query, groups, extraGroups(query))
    }

    /**
     * Einsammeln aller [sources] für [query]. Bewusst ausserhalb der Kern-Sortierung: keine Scores.
     * Eine Quelle, die eine Exception wirft, liefert einfach keine Treffer.
     */
    private fun extraGroups(query: String): List<ExtraGroup> {
        // The linked map keeps group names in first-seen order and merges hits from different
        // sources that share a group name.
        val byName = linkedMapOf<String, MutableList<ExtraHit>>()
        for (source in sources) {
            val found = try {
                source.search(query)
            } catch (e: Exception) {
                emptyList()
            }
            for (hit in found) byName.getOrPut(hit.group) { mutableListOf() } += hit
        }
        return byName.map { (name, hits) -> ExtraGroup(name, hits) }
    }

    /**
     * Score für EIN Token gegen einen Eintrag; 0 = nicht enthalten (zählt gegen den Eintrag).
     * Es zählt nur das Feld, das am besten passt (kein Aufsummieren über Felder).
     * Punkte je Feld (enthalten / am Wortanfang):
     *   Titel 6 / 10, bzw. 15 am Anfang des ganzen Titels; Keyword 4 / 7; Untertitel 2 / 3;
     *   Kartenname 1 / 2.
     */
    private fun scoreToken(p: Prepared, t: String): Int {
        var best = 0
        if (t in p.title) best = if (Norm.wordStart(p.title, t)) {
            if (p.title.startsWith(t)) 15 else 10
        } else 6
        for (k in p.keywords) if (t in k) best = maxOf(best, if (Norm.wordStart(k, t)) 7 else 4)
        if (t in p.subtitle) best = maxOf(best, if (Norm.wordStart(p.subtitle, t)) 3 else 2)
        if (t in p.card) best = maxOf(best, if (Norm.wordStart(p.card, t)) 2 else 1)
        return best
    }
}
