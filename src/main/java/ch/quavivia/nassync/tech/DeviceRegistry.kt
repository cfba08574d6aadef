package ch.quavivia.nassync.tech

import ch.quavivia.nassync.NasLog
import ch.quavivia.nassync.net.NasClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * Registre des appareils, sous `<appRoot>/_System/devices/`, pour la clause « écraser » :
 * chaque appareil y dépose une entrée (version app + format max + dernière activité).
 *
 * Les entrées legacy (nom connu mais sans fichier d'entrée) sont visibles et bloquantes.
 * L'entrée de l'appareil local est écrite via [write] ; [due] décide quand la réécrire.
 *
 * Les appareils « retirés » vivent dans un fichier séparé `_retired.json` au lieu de supprimer
 * leur entrée : sinon le prochain démarrage la recréerait et le retrait serait défait.
 */
object DeviceRegistry {

    /** Clé stable `<user>_<device>` (sans préfixe si l'utilisateur est vide). */
    fun key(user: String, device: String) =
        "${user.takeIf(String::isNotBlank)?.trim()?.let { "${it}_" } ?: ""}${device.trim()}"

    fun dir(appRoot: List<String>) = appRoot + listOf("_System", DIR)

    /**
     * For example, user "u" and device "pc" give "u_pc.json", and a blank user gives "pc.json".
     */
    fun path(appRoot: List<String>, user: String, device: String) =
        dir(appRoot) + "${key(user, device)}.json"

    /** Anti-spam : réécrire seulement si le tuple version:format a changé, ou si ≥ 24 h se sont écoulées. */
    fun due(last: Pair<Long, String>, version: Long, formatMax: Int, now: Long): Boolean =
        last.second != "$version:$formatMax" || now - last.first >= DAY_MS

    /** Écrit/rafraîchit l'entrée d'un appareil (crée le dossier du registre au besoin). */
    fun write(nas: NasClient, appRoot: List<String>, e: DeviceEntry) {
        // The folder must exist before put, since the first device creates it.
        nas.ensureDirs(dir(appRoot))
        nas.put(path(appRoot, e.user, e.name), e.toJson())
    }

    /**
     * Retire entièrement un appareil du registre : supprime son entrée (les erreurs sont ignorées).
     * Les données doivent déjà être supprimées par l'appelant.
     */
    fun remove(nas: NasClient, appRoot: List<String>, user: String, device: String) {
        // Only the entry is removed. A record in RETIRED stays.
        runCatching { nas.delete(path(appRoot, user, device)) }
        NasLog.i("appareils", "Appareil retiré du registre (tout supprimer)")
    }

    const val RETIRED = "_retired.json"

    const val DIR = "devices"

    /** Clés d'appareils retirés avec l'horodatage du retrait (ms epoch), lues dans `_retired.json`. */
    fun retired(nas: NasClient, appRoot: List<String>): Map<String, Long> =
        parseRetired(runCatching { nas.getText(dir(appRoot) + RETIRED) }.getOrNull())

    fun parseRetired(text: String?): Map<String, Long> {
        // A missing or blank file means nothing is retired.
        if (text.isNullOrBlank()) return emptyMap()
        // Any malformed content, including an item without "key", discards the whole map. A
        // missing "at" reads as 0.
        return runCatching {
            val a = JSONObject(text).getJSONArray("retired")
            (0 until a.length()).associate { val o = a.getJSONObject(it); o.getString("key") to o.optLong("at") }
        }.getOrDefault(emptyMap())
    }

    fun retiredJson(m: Map<String, Long>): String {
        val a = JSONArray(); m.forEach { (k, at) -> a.put(JSONObject().put("key", k).put("at", at)) }
        return JSONObject().put("retired", a).toString(1)
    }

    /** Marque un appareil « retiré » (écriture conditionnelle, jusqu'à 3 essais). true si l'écriture a abouti. */
    fun retire(nas: NasClient, appRoot: List<String>, e: DeviceEntry): Boolean {
        nas.ensureDirs(dir(appRoot))
        repeat(3) {
            val cur = nas.getTagged(dir(appRoot) + RETIRED)
            // Re-retiring an already listed key replaces its timestamp with the current time.
            val m = parseRetired(cur?.first) + (e.key to System.currentTimeMillis())
            // The write only succeeds if the file still carries the tag read just above; otherwise
            // the loop re-reads, so a concurrent retirement is merged rather than overwritten.
            if (nas.putIfMatch(dir(appRoot) + RETIRED, retiredJson(m), cur?.second, cur != null)) {
                NasLog.i("appareils", "Appareil « ${e.name} » marqué retiré")
                return true
            }
        }
        // Reached after three failed conditional writes; nothing was written.
        return false
    }

    /**
     * Appareils du registre, fusionnés avec [known] (noms connus) et les retraits ;
     * un nom connu sans entrée fichier devient une entrée « legacy » (bloquante). Les noms
     * connus sans utilisateur reçoivent [nasUser] ; ceux de [otherApps] sont exclus.
     */
    fun read(
        nas: NasClient,
        appRoot: List<String>,
        known: List<DeviceEntry> = emptyList(),
        nasUser: String = "",
        otherApps: Set<String> = emptySet(),
        self: String = "",
    ): List<DeviceEntry> {
        // A listing failure gives an empty list, and an unparsable entry is dropped on its own.
        // RETIRED is filtered out because it lives in the same folder and also ends in .json.
        val fromFiles = (runCatching { nas.list(dir(appRoot)) }.getOrDefault(emptyList()))
            .filter { it.endsWith(".json") && it != RETIRED }
            .mapNotNull { name ->
                runCatching { DeviceEntry.parse(nas.getText(dir(appRoot) + name)) }.getOrNull()
            }
        // One clock reading is used for the whole clean-up.
        return merge(
            fromFiles,
            cleanKnown(known, nasUser, otherApps, System.currentTimeMillis(), self),
            retired(nas, appRoot),
        )
    }

    /** Noms connus nettoyés pour [merge] : noms d'applications écartés, utilisateur vide remplacé
     * par [nasUser], une date future rabattue sur [now] (sinon cet appareil ne vieillirait jamais
     * et bloquerait à vie). */
    fun cleanKnown(
        known: List<DeviceEntry>,
        nasUser: String,
        otherApps: Set<String>,
        now: Long,
        self: String = "",
    ): List<DeviceEntry> =
        known.filterNot { k -> otherApps.any { it.equals(k.name, ignoreCase = true) } }
            .map { k -> if (k.user.isBlank()) k.copy(user = nasUser) else k }
            .map { k ->
                if (k.lastSync > now) {
                    // On ne logue pas pour l'appareil local ni pour un léger décalage d'horloge.
                    if (futureWorthLog(k.name, k.lastSync, now, self))
                        NasLog.w("appareils", "Date d'activité dans le futur pour « ${k.name} » : ramenée à maintenant")
                    k.copy(lastSync = now)
                } else k
            }

    // false pour l'appareil local ou une avance inférieure à la tolérance d'horloge.
    fun futureWorthLog(name: String, lastSync: Long, now: Long, self: String): Boolean =
        !name.trim().equals(self.trim(), ignoreCase = true) && lastSync - now > FUTURE_TOLERANCE_MS

    /** Union : une entrée-fichier prime sur un nom connu de même clé ; les noms connus restants
     * deviennent des entrées legacy. Les clés présentes dans [retired] sont marquées retirées. */
    fun merge(files: List<DeviceEntry>, known: List<DeviceEntry>, retired: Map<String, Long>): List<DeviceEntry> {
        // Keys compare exactly, case included. Only key() trims whitespace.
        val fileKeys = files.map { it.key }.toSet()
        // A file entry wins over a known name with the same key. Legacy entries get version 0 and
        // format 0, so they also fail any needFormat of 1 or more.
        val legacy = known.filterNot { it.key in fileKeys }
            .map { it.copy(appVersion = 0, formatMax = 0, legacy = true) }
        // Retirement is applied after the union, so file entries and legacy entries alike can be
        // marked retired.
        return (files + legacy).map { if (it.key in retired) it.copy(retired = true) else it }
    }

    /**
     * Les appareils non retirés qui empêchent l'« écraser » :
     *  – un nom legacy sans date ;
     *  – un appareil actif dans la fenêtre [WINDOW_MS] qui est legacy, dont le format max est
     *    inférieur à [needFormat], ou dont la version app est inférieure à [minVersion].
     */
    fun blocking(all: List<DeviceEntry>, now: Long, needFormat: Int = 1, minVersion: Long = 0L): List<DeviceEntry> =
        all.filter {
            // A legacy entry with lastSync 0 has now - 0 far beyond WINDOW_MS, so without the
            // first clause it would never block.
            !it.retired && (
                (it.legacy && it.lastSync <= 0L) ||
                    (now - it.lastSync <= WINDOW_MS && (it.legacy || it.formatMax < needFormat || it.appVersion < minVersion))
            )
        }

    /** Vrai si aucun appareil ne bloque (écrasement permis). */
    fun ready(all: List<DeviceEntry>, now: Long, needFormat: Int = 1, minVersion: Long = 0L): Boolean =
        blocking(all, now, needFormat, minVersion).isEmpty()

    /** Un jour, en ms. */
    const val DAY_MS = 24L * 60 * 60 * 1000

    /** Fenêtre d'activité (60 j) : un appareil muet au-delà ne bloque plus, sauf legacy sans date. */
    const val WINDOW_MS = 60 * DAY_MS

    /** Tolérance de dérive d'horloge (5 min) pour les dates d'activité futures. */
    const val FUTURE_TOLERANCE_MS = 5 * 60_000L
}
