/*
 * Runs SettingSearch over the app's French settings index and checks three things: how queries
 * become hits grouped by card, how folding keeps text offsets usable for highlighting the original
 * title, and how Recents keeps a short query history that is free of duplicates and newest first.
 */
package ch.quavivia.settingsearch

import fr.quavivia.kairos.ui.settings.search.KairosSettingsIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingSearchTest {
    private val engine = SettingSearch(KairosSettingsIndex.entries("fr") { it })

    @Test
    fun aliasFindsTheRowGroupedByCard_everyWordMustMatch_noHitIsEmpty() {
        val r = engine.search("rappel")
        val reminders = r.groups.first { it.cardKey == "settings_reminders" }
        assertEquals("default_time", reminders.hits.first().entry.key)
        assertEquals(r.groups.sumOf { it.hits.size }, r.count)
        assertEquals(0, engine.search("rappel zzzz").count)
        assertEquals(0, engine.search("zzzz").count)
        // Every query word must match, so one unknown word empties the result, and a blank query
        // finds nothing.
        assertEquals(0, engine.search("   ").count)
    }

    @Test
    fun foldingKeepsLength_soRangesFitTheOriginalTitle() {
        val title = "Heure du RÉVEIL, Œuvre ß"
        assertEquals(title.length, Norm.fold(title).length)
        val e = Entry("wake", title, "c", "Carte", Target.Section("settings", "wake"))
        val hit = SettingSearch(listOf(e)).search("réveil heu").groups.single().hits.single()
        // Ranges are inclusive indices into the unfolded title. "heu" covers 0..2 of "Heure" and
        // "réveil" covers 9..14 of "RÉVEIL", because folding drops case and accents without
        // changing length.
        assertEquals(listOf(0..2, 9..14), hit.titleRanges)
        assertEquals("RÉVEIL", title.substring(hit.titleRanges[1]))
        // The overlapping matches "abc" (0..2) and "bcd" (1..3) merge into the single range 0..3.
        assertEquals(listOf(0..3), Highlight.ranges("abcd", listOf("abc", "bcd")))
    }

    @Test
    fun recentsHoldEachQueryOnceNewestFirst() {
        val list = Recents.add(listOf("Réveil", "thème"), " reveil ")
        // The new query is trimmed and put first. The older "Réveil" is dropped as the same query
        // once case and accents are ignored.
        assertEquals(listOf("reveil", "thème"), list)
        // A blank query leaves the list unchanged.
        assertEquals(list, Recents.add(list, "  "))
        val many = (1..20).fold(emptyList<String>()) { l, i -> Recents.add(l, "q$i") }
        // After twenty distinct queries, only MAX remain, with the newest first.
        assertEquals(Recents.MAX, many.size)
        assertTrue(many.first() == "q20" && many.distinct() == many)
    }
}
