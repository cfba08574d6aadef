package ch.quavivia.settingsearch

import android.content.Context

/** The list of recent queries, newest first. */
object Recents {
    const val MAX = 8

    /** Puts [q] in front; an older copy of the same query (case and accents aside) goes. */
    fun add(list: List<String>, q: String): List<String> {
        val query = q.trim()
        if (query.isEmpty()) return list
        val key = Norm.fold(query)
        return (listOf(query) + list.filter { Norm.fold(it) != key }).distinct().take(MAX)
    }
}

/** Keeps the recent queries in the app's shared preferences [prefsName] under [key]. */
class RecentsStore(context: Context, prefsName: String, private val key: String) {
    private val prefs = context.applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    fun load(): List<String> =
        prefs.getString(key, null)?.split('\n')?.filter { it.isNotEmpty() }?.distinct() ?: emptyList()

    fun save(list: List<String>) {
        prefs.edit().putString(key, list.joinToString("\n")).apply()
    }

    fun clear() {
        prefs.edit().remove(key).apply()
    }
}
