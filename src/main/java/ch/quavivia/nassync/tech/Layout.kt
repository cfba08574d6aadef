package ch.quavivia.nassync.tech

import ch.quavivia.nassync.net.DavEntry
import ch.quavivia.nassync.net.NasClient
import java.util.Locale

/**
 * Layout des dossiers tech à la racine.
 *
 * Doute = des noms tech connus ([TECH]) au niveau base, ou des
 * dossiers au niveau base qui ressemblent à un appareil.
 * Un `_x` inconnu N'EST PAS un doute.
 */
object Layout {

    /** Noms tech de référence reconnus au niveau base (comparés en
     *  minuscules). */
    val TECH = setOf(
        "_system", "_shared", "_backups", "_logs",
        "_trash", "_rules", "_thumbnails", "_reduced",
        "_wiped",
        "sauvegardes", "backups", "_sauvegardes", "_journaux",
    )

    enum class Doubt { TECH_AT_BASE, DEVICES_AT_BASE }

    sealed class Decision {
        /** dossier décidé (joined = existait déjà) */
        data class Use(val folder: List<String>, val joined: Boolean) : Decision()
        /** doute → à confirmer (proposal selon listing) */
        data class Ask(
            val proposal: List<String>,
            val doubts: List<Doubt>,
            /** noms tech et appareils trouvés au base, triés */
            val found: List<String>,
        ) : Decision()
    }

    /** Cœur pur & testable. [folder] = ce que l'appelant croit
     *  correct ; l'autorité = [user] (userLevel). [base] = listing du
     *  niveau base. [deviceLike] = sous-dossiers au base qui
     *  ressemblent à un appareil, calculés par le wrapper réseau. */
    fun decide(
        folder: List<String>,
        user: String,
        userLevel: Boolean,
        base: List<DavEntry>,
        deviceLike: Set<String>,
    ): Decision {
        if (!userLevel || user.isBlank())
            return Decision.Use(folder, base.isNotEmpty())
        val last = folder.lastOrNull()
        val endsWithUser = last?.equals(user, true) == true
        val baseDir = if (endsWithUser) folder.dropLast(1) else folder
        val existing = base.firstOrNull {
            it.isFolder &&
                it.name.equals(if (endsWithUser) folder.last() else user, true)
        }
        // Reuse the server's spelling of a matched folder so the candidate keeps its existing
        // casing, e.g. user "bob" with existing "Bob" gives [..., "Bob"].
        val name = existing?.name ?: (if (endsWithUser) folder.last() else user)
        val candidate = baseDir + name

        // Matched by name only, so a file with a tech name also raises a doubt.
        val tech = base.filter { it.name.lowercase(Locale.ROOT) in TECH }.map { it.name }
        // The user's own existing folder is excluded so it never counts as a device doubt.
        val devices = base.filter { it.isFolder && it.name in deviceLike && it.name != existing?.name }
            .map { it.name }
        val doubts = buildList {
            if (tech.isNotEmpty()) add(Doubt.TECH_AT_BASE)
            if (devices.isNotEmpty()) add(Doubt.DEVICES_AT_BASE)
        }
        return when {
            // An existing user folder wins even when doubts were found.
            existing != null -> Decision.Use(candidate, true)
            doubts.isEmpty() -> Decision.Use(candidate, false)
            else -> Decision.Ask(candidate, doubts, (tech + devices).sorted())
        }
    }

    /** Wrapper réseau : listing via [nas]. */
    fun check(nas: NasClient, folder: String, user: String, userLevel: Boolean,
              markers: List<String>): Decision =
        check({ nas.entries(it) }, folder, user, userLevel, markers)

    fun check(list: (List<String>) -> List<DavEntry>, folder: String, user: String,
              userLevel: Boolean, markers: List<String>): Decision {
        val segs = NasClient.segments(folder)
        // Nothing is listed here, so joined is always false, unlike decide which reports a
        // non-empty base.
        if (!userLevel || user.isBlank()) return Decision.Use(segs, false)
        val baseDir = if (segs.lastOrNull()?.equals(user, true) == true)
            segs.dropLast(1) else segs
        val base = list(baseDir).filter { it.name.isNotEmpty() }
        // « ressemble à un appareil » = dossier sans `_` dont le listing
        // contient un des marqueurs (casse ignorée) ; erreur = non
        val deviceLike = if (markers.isEmpty()) emptySet() else base
            .filter { it.isFolder && !it.name.startsWith("_") }
            .filter { d ->
                runCatching {
                    // One extra listing per candidate folder; a failing listing counts as not
                    // device-like.
                    list(baseDir + d.name)
                        .any { e -> markers.any { it.equals(e.name, true) } }
                }.getOrDefault(false)
            }.map { it.name }.toSet()
        // userLevel and user were already checked above, so true is passed.
        return decide(segs, user, true, base, deviceLike)
    }

    /**
     * Example: ["a", "b"] gives "/a/b/"; an empty list gives "//".
     */
    fun path(segs: List<String>): String = "/" + segs.joinToString("/") + "/"
}
