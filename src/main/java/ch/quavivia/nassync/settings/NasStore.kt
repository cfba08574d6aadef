package ch.quavivia.nassync.settings

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

import ch.quavivia.nassync.NasLog
import ch.quavivia.nassync.net.NasConfig
import ch.quavivia.nassync.net.PinRules
import ch.quavivia.nassync.secrets.SecretBox

import org.json.JSONObject

/**
 * Stockage de l'app, scindé en DEUX fichiers.
 *
 * [Settings] contient les réglages portables.
 *
 * Ce qui lie l'app à cet appareil reste à part : les secrets, le nom
 * de l'appareil et les préférences locales.
 *
 * [revision] augmente quand les réglages, l'identité de l'appareil ou un secret changent.
 */
class NasStore(ctx: Context, secretAlias: String) {
    /** Réglages portables. */
    private val sp = ctx.getSharedPreferences("nassync", Context.MODE_PRIVATE)
    /** Liaison à cet appareil : nom, secrets, préférences locales. */
    private val dev = ctx.getSharedPreferences("nassync_device", Context.MODE_PRIVATE)
    private val box = SecretBox(secretAlias)
    val revision: MutableIntState = mutableIntStateOf(0)

    /**
     * Volatile so a save on one thread is seen by reads on another.
     */
    @Volatile private var cache: Settings? = null

    /** Lecture mise en cache ; réglages par défaut si rien n'est lisible. */
    fun settings(): Settings = cache
        ?: (Settings.fromJson(sp.getString("settings", null)) ?: Settings()).also { cache = it }

    /** Écriture. Réécriture complète du JSON, jamais de correctif partiel. */
    fun save(s: Settings) {
        // The cache is set first so settings() returns the new value at once, while apply() writes
        // to disk in the background.
        cache = s
        sp.edit().putString("settings", s.toJson().toString()).apply()
        revision.intValue++
    }

    fun update(f: (Settings) -> Settings) = save(f(settings()))

    // ── Migration des réglages de la version précédente ──────────────────

    /** Version déjà prise en compte. Vide : aucune. */
    var migratedVersion: String
        get() = sp.getString("migrated", "") ?: ""
        set(v) = sp.edit().putString("migrated", v).apply()

    /** Compte-rendu de la dernière conversion. */
    var migrationReport: List<String>
        get() = runCatching {
            // Missing or unreadable JSON gives an empty report.
            val a = org.json.JSONArray(sp.getString("migration_report", "[]"))
            (0 until a.length()).map { a.getString(it) }
        }.getOrDefault(emptyList())
        set(v) {
            sp.edit().putString("migration_report", org.json.JSONArray(v).toString()).apply()
        }

    /** Applique une conversion. Réglages publics + secrets dans leurs fichiers. */
    fun applyMigration(m: Migrated, version: String) {
        save(m.settings)
        dev.edit().apply {
            // The name is always written, even when it is empty. revision was already bumped once
            // by save.
            putString("device_name", m.deviceName)
            // Empty sealed values are skipped, so a stored secret is never replaced by an empty
            // one.
            if (m.sealedPass.isNotEmpty()) putString("pass", m.sealedPass)
            m.sealedServicePass.forEach { (id, v) ->
                if (v.isNotEmpty()) putString("pass_$id", v)
            }
        }.apply()
        migrationReport = m.report
        migratedVersion = version
        NasLog.i("migration", "Réglages convertis : ${m.report.joinToString(" ; ")}")
    }

    // ── Liaison à l'appareil ─────────────────────────────────────────────

    /** Nom de l'appareil. */
    var deviceName: String
        get() = dev.getString("device_name", "") ?: ""
        set(v) {
            // Stored trimmed, so "  nas  " is saved as "nas".
            dev.edit().putString("device_name", v.trim()).apply()
            revision.intValue++
        }

    /** Horodatage du premier envoi ; une fois posé, l'appareil est verrouillé. */
    var firstSendAt: Long
        get() = dev.getLong("first_send_at", 0)
        set(v) {
            dev.edit().putLong("first_send_at", v).apply()
            revision.intValue++
        }

    /**
     * 0 is the default, so a device that has never sent anything stays unlocked.
     */
    val deviceLocked: Boolean get() = firstSendAt > 0

    /** Réglages experts affichés ou non. */
    var expert: Boolean
        get() = dev.getBoolean("expert", false)
        set(v) {
            dev.edit().putBoolean("expert", v).apply()
            revision.intValue++
        }

    // ── Identifiants : scellés par [SecretBox] ───────────────────────────

    fun pass(): String = box.open(dev.getString("pass", "") ?: "")
    /**
     * Checks only that a sealed value is stored; it is not opened.
     */
    fun hasPass() = !dev.getString("pass", "").isNullOrEmpty()
    fun setPass(p: String) = putSecret("pass", p)

    /** Mot de passe du compte lié à un service. Un par service. */
    fun servicePass(id: String): String = box.open(dev.getString("pass_$id", "") ?: "")
    fun hasServicePass(id: String) = !dev.getString("pass_$id", "").isNullOrEmpty()
    fun setServicePass(id: String, p: String) = putSecret("pass_$id", p)
    fun forgetServicePass(id: String) {
        dev.edit().remove("pass_$id").apply()
        revision.intValue++
    }

    fun passphrase(): String = box.open(dev.getString("phrase", "") ?: "")

    /** Anciennes phrases, déchiffrées ; les vides sont écartées. */
    fun oldPassphrases(): List<String> = runCatching {
        // Missing or unreadable JSON gives an empty list.
        val a = org.json.JSONArray(dev.getString("phrases_old", "[]"))
        (0 until a.length()).map { box.open(a.getString(it)) }.filter { it.isNotEmpty() }
    }.getOrDefault(emptyList())

    /** Remplace la phrase ; l'ancienne, toujours scellée, rejoint la liste des précédentes. */
    fun setPassphrase(p: String): Boolean {
        // Read the old sealed phrase before putSecret overwrites it; read afterwards, it would
        // archive the new phrase.
        val old = dev.getString("phrase", "") ?: ""
        // If sealing fails, nothing is written and the list of old phrases stays as it was.
        if (!putSecret("phrase", p)) return false
        if (old.isNotEmpty()) {
            // An unreadable list is replaced by a fresh one, which drops the earlier entries.
            val a = runCatching {
                org.json.JSONArray(dev.getString("phrases_old", "[]"))
            }.getOrDefault(org.json.JSONArray())
            // The old phrase is appended still sealed, so the list runs oldest to newest;
            // oldPassphrases opens each entry on read.
            a.put(old)
            dev.edit().putString("phrases_old", a.toString()).apply()
        }
        return true
    }

    private fun putSecret(key: String, plain: String): Boolean {
        val sealed = box.seal(plain) ?: return false
        dev.edit().putString(key, sealed).apply()
        revision.intValue++
        return true
    }

    // ── État local par adresse ───────────────────────────────────────────

    fun preferredUrl(signature: String): String? = dev.getString("pref_$signature", null)
    fun setPreferredUrl(signature: String, url: String) =
        dev.edit().putString("pref_$signature", url).apply()

    /** Config du serveur, avec l'URL préférée pour cette signature s'il y en a une. */
    fun nasConfig(signature: String? = null): NasConfig =
        settings().nasConfig(pass(), signature?.let { preferredUrl(it) })

    fun serviceConfig(s: OnlineService): NasConfig = settings().serviceConfig(s, servicePass(s.id))

    // ── Empreintes ───────────────────────────────────────────────────────

    /** Fusionne les empreintes au succès, dans le bon emplacement. */
    fun confirmPins(seen: Map<String, String>, serviceId: String? = null) {
        val s = settings()
        if (serviceId != null) {
            // Service en ligne : son champ `pin`. Seule sa première clé.
            val service = s.services.find { it.id == serviceId } ?: return
            // Only the first seen value is used; with none, the current pin is kept.
            val pin = seen.values.firstOrNull() ?: service.pin
            // No change and no legacy fingerprint to clear: return without saving, so revision
            // does not move.
            if (pin == service.pin && service.legacyFp.isEmpty()) return
            save(s.copy(services = s.services.map {
                if (it.id == serviceId) it.copy(pin = pin, legacyFp = "") else it
            }))
            NasLog.i("nas", "Épingle de la clé du certificat enregistrée (service en ligne)")
            return
        }
        // Serveur hors ligne : dictionnaire par adresse + règle de migration.
        val m = PinRules.merge(s.pins, seen, s.legacyFp, s.addresses.map { it.url() })
            ?: return // rien à enregistrer
        // Old keys go through PinRules.key so they match the form of the merged keys; only new
        // addresses are counted.
        val added = m.first.keys - s.pins.keys.map(PinRules::key).toSet()
        save(s.copy(pins = m.first, legacyFp = m.second))
        if (added.isNotEmpty())
            NasLog.i("nas", "Épingle de la clé du certificat enregistrée pour ${added.size} nouvelle(s) adresse(s)")
        // Log only when a legacy fingerprint existed and the merge removed it.
        if (s.legacyFp.isNotEmpty() && m.second.isEmpty())
            NasLog.i("nas", "Toutes les adresses ont leur épingle : ancienne empreinte retirée")
    }

    // ── Compteurs et petites valeurs locales ─────────────────────────────

    fun long(key: String, d: Long = 0L): Long = dev.getLong(key, d)
    fun putLong(key: String, v: Long) = dev.edit().putLong(key, v).apply()

    fun str(key: String, d: String = ""): String = dev.getString(key, d) ?: d
    fun putStr(key: String, v: String) = dev.edit().putString(key, v).apply()

    // ── Résumé de l'état ─────────────────────────────────────────────────
    // Aucun secret : seulement la version migrée et des indicateurs.

    fun describe(): JSONObject = JSONObject().apply {
        put("migrated", migratedVersion)
        put("device", deviceName.isNotEmpty())
        put("pass", hasPass())
        put("locked", deviceLocked)
    }
}
