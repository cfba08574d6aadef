package ch.quavivia.settingsearch

import java.text.Normalizer

/** Text folding for the search: case and accents don't count. */
object Norm {

    /**
     * Lower case without accents, ONE char for each char: the highlight ranges found in the
     * folded title are applied to the original title, so the length must stay the same.
     */
    fun fold(s: String): String {
        val out = StringBuilder(s.length)
        for (c in s) {
            // NFD puts the base letter first ("é" → "e" + accent); only that letter is kept.
            val base = Normalizer.normalize(c.toString(), Normalizer.Form.NFD)[0]
            out.append(base.lowercaseChar())
        }
        return out.toString()
    }

    /** The folded words of a query; blanks between words don't count. */
    fun tokens(query: String): List<String> =
        fold(query).split(' ', '\t', '\n').filter { it.isNotEmpty() }

    /** True when [token] occurs in [text] at the start of a word. */
    fun wordStart(text: String, token: String): Boolean {
        var i = text.indexOf(token)
        while (i >= 0) {
            if (i == 0 || !text[i - 1].isLetterOrDigit()) return true
            i = text.indexOf(token, i + 1)
        }
        return false
    }
}

/** Where the tokens stand in a (folded) title. */
object Highlight {

    /** Every occurrence of every token, as sorted inclusive ranges; overlapping ones merged. */
    fun ranges(title: String, tokens: List<String>): List<IntRange> {
        val found = mutableListOf<IntRange>()
        for (t in tokens) {
            if (t.isEmpty()) continue
            var i = title.indexOf(t)
            while (i >= 0) {
                found += i until i + t.length
                i = title.indexOf(t, i + 1)
            }
        }
        val merged = mutableListOf<IntRange>()
        for (r in found.sortedBy { it.first }) {
            val last = merged.lastOrNull()
            if (last != null && r.first <= last.last + 1) {
                merged[merged.size - 1] = last.first..maxOf(last.last, r.last)
            } else {
                merged += r
            }
        }
        return merged
    }
}
