package ch.quavivia.nassync.net

import java.util.Locale

/**
 * Épinglage par adresse (règles pures) : chaque adresse HTTPS garde l'empreinte SHA-256 de la clé
 * publique (SPKI) de son certificat. L'ancien format, une empreinte du certificat ENTIER commune à
 * toutes les adresses, reste accepté jusqu'à ce que chaque adresse ait son épingle.
 */
object PinRules {
    /** Pourquoi un certificat est accepté sans la confiance du système. */
    enum class Why { NONE, PINNED, LEGACY, SAME_KEY_OTHER_ADDRESS }

    /** Forme normalisée d'une adresse : schéma et hôte en minuscules, sans « / » final. */
    fun key(url: String): String = url.trim().trimEnd('/').lowercase(Locale.ROOT)

    /** L'épingle enregistrée pour [url] ; "" sans épingle. */
    fun pinOf(url: String, pins: Map<String, String>): String {
        val k = key(url)
        return pins.entries.firstOrNull { key(it.key) == k }?.value.orEmpty()
    }

    private fun same(a: String, b: String) = a.isNotEmpty() && a.equals(b, ignoreCase = true)

    /**
     * Jugement d'un certificat vu à l'adresse [url] : sa clé [spki] épinglée pour cette adresse,
     * son empreinte entière [whole] égale à l'ancienne [legacyPinned], ou, pour une adresse encore
     * sans épingle, la clé déjà approuvée pour une autre adresse.
     */
    fun judge(url: String?, spki: String, whole: String, pins: Map<String, String>, legacyPinned: String): Why {
        val own = url?.let { pinOf(it, pins) }.orEmpty()
        return when {
            same(own, spki) -> Why.PINNED
            same(legacyPinned, whole) -> Why.LEGACY
            own.isEmpty() && pins.values.any { same(it, spki) } -> Why.SAME_KEY_OTHER_ADDRESS
            else -> Why.NONE
        }
    }

    /** Un refus à [url] est-il un CHANGEMENT (une empreinte était approuvée) plutôt qu'un inconnu ? */
    fun changed(url: String, pins: Map<String, String>, legacyPinned: String): Boolean =
        pinOf(url, pins).isNotEmpty() || legacyPinned.isNotEmpty()

    /**
     * Fusionne les clés [seen] (adresse → SPKI acceptée) dans [pins] ; l'ancienne empreinte
     * [legacyFp] est retirée quand chaque adresse HTTPS de [urls] a son épingle. Null si rien ne
     * change.
     */
    fun merge(
        pins: Map<String, String>,
        seen: Map<String, String>,
        legacyFp: String,
        urls: List<String>,
    ): Pair<Map<String, String>, String>? {
        val out = LinkedHashMap<String, String>()
        pins.forEach { (u, p) -> out[key(u)] = p }
        seen.forEach { (u, p) -> if (p.isNotEmpty()) out[key(u)] = p.uppercase(Locale.ROOT) }
        val https = urls.filter { key(it).startsWith("https://") }
        val legacy = if (legacyFp.isNotEmpty() && https.isNotEmpty() && https.all { out[key(it)].orEmpty().isNotEmpty() }) "" else legacyFp
        return if (out == pins && legacy == legacyFp) null else out to legacy
    }
}
