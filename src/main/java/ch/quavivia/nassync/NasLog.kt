package ch.quavivia.nassync

import android.util.Log

/**
 * Journal du module : passe par le journal d'Android sous l'étiquette « nassync/<tag> ».
 * Les hôtes n'y figurent que masqués ([mask]).
 */
object NasLog {
    private fun tag(t: String) = if (t.isEmpty()) "nassync" else "nassync/$t"

    fun t(tag: String, msg: String) { Log.v(tag(tag), msg) }
    fun d(tag: String, msg: String) { Log.d(tag(tag), msg) }
    fun i(tag: String, msg: String) { Log.i(tag(tag), msg) }
    fun w(tag: String, msg: String) { Log.w(tag(tag), msg) }
    fun e(tag: String, msg: String, e: Throwable) { Log.e(tag(tag), msg, e) }

    /**
     * Hôte masqué pour les journaux : une IP garde son premier octet (`192.x.x.x`), un nom ses
     * deux premières lettres et son dernier niveau (`na….lan`).
     */
    fun mask(host: String): String {
        val h = host.trim()
        if (h.isEmpty()) return "?"
        val parts = h.split('.')
        if (parts.size == 4 && parts.all { p -> p.isNotEmpty() && p.all { it.isDigit() } }) return "${parts[0]}.x.x.x"
        return h.take(2) + "…" + if (parts.size > 1) "." + parts.last() else ""
    }
}
