/*
 * Converts a raw map of legacy PitBox settings into a Migrated result without touching storage.
 * Values are read with defaults, then either online services are built from provider URLs or the
 * main and secondary NAS addresses are parsed, with the secondary's role derived from its host. An
 * optional extra online service may be appended, the Wi-Fi flag picks the automatic sync level,
 * and the stored passwords pass through keep before being returned. Most steps add a line to the
 * human-readable report, and problems is set when an address is unreadable or a password must be
 * re-entered.
 */
package ch.quavivia.nassync.settings

import ch.quavivia.nassync.address.AddrRole
import ch.quavivia.nassync.address.HttpRule
import ch.quavivia.nassync.address.NasAddress
import ch.quavivia.nassync.providers.Providers
import java.io.UnsupportedEncodingException

/**
 * Accueille l'ancien réglage « PitBox » : ses adresses sont relues, passées
 * dans la grammaire unique ([NasAddress]), et le rôle de l'adresse secondaire
 * est DÉDUIT de son hôte. Une adresse HTTP vers l'extérieur est signalée
 * dans le rapport.
 *
 * Pure (aucun accès au stockage) : [run] reçoit les lectures brutes et
 * renvoie tout ce qu'il faut pour la migration.
 */
object PitBoxMigration {
    /**
     * Missing keys, null and non-string values all fall back to d; strings are trimmed, so a value
     * of only spaces becomes empty.
     */
    private fun stringOf(old: Map<String, Any?>, k: String, d: String = "") =
        (old[k] as? String)?.trim() ?: d

    /**
     * Any non-Boolean value, even the string "true", yields the default d.
     */
    private fun boolOf(old: Map<String, Any?>, k: String, d: Boolean) = old[k] as? Boolean ?: d

    /**
     * Strips slashes from b and joins the non-empty pieces with "/": b "/home/" and u "x" give
     * "home/x", and an empty b gives just "x".
     */
    private fun appFolder(b: String, u: String): String =
        listOf(b.trim('/'), "", u).filter { it.isNotEmpty() }.joinToString("/")

    /**
     * The local keep closes over report and problems, so its warnings land in the same report and
     * flag as the address checks.
     */
    @Throws(UnsupportedEncodingException::class)
    fun run(old: Map<String, Any?>): Migrated {
        val report = mutableListOf<String>()
        var problems = false

        // Mot de passe non scellé : écarté et signalé, « à ressaisir ».
        fun keep(v: String, what: String): String {
            // An empty password means there is nothing to keep and does not set problems.
            if (v.isEmpty()) return ""
            if (v.startsWith("")) return v
            problems = true
            report += "$what enregistré sans chiffrement : à ressaisir"
            return ""
        }

        val kind = stringOf(old, "", "")
        val url1 = stringOf(old, "")
        val url2 = stringOf(old, "")
        // Defaults to "home" when the key is absent; appFolder trims slashes again, so both steps
        // give the same result.
        val base = stringOf(old, "", "home").trim('/')
        val user = stringOf(old, "")
        // Read now but used only at the end to choose the sync level.
        val wifiOnly = boolOf(old, "sync_wifi", true)

        // The battery and charging flags carry over directly; the other Settings fields keep their
        // defaults until the branches below copy values in.
        var s = Settings(
            notWhenLow = boolOf(old, "sync_battery", true),
            chargingOnly = boolOf(old, "sync_charging", false)
        )
        // services and servicePass are filled together, with each password keyed by its service
        // id.
        val services = mutableListOf<OnlineService>()
        val servicePass = mutableMapOf<String, String>()
        var sealedNas = ""

        if (kind == "") {
            // Le compte principal devient le premier service en ligne.
            if (url1.isNotEmpty()) {
                val (p, ku, o) = Providers.parse(url1)
                services += OnlineService(
                    id = "", provider = p, kdrive = ku, other = o,
                    user = user, folder = appFolder(base, user),
                    legacyFp = stringOf(old, "")
                )
                servicePass[""] = stringOf(old, "")
                report += "service en ligne principal repris (${p.key})"
            }
            // The NAS is switched off here, and useOnline is true only when the main URL produced
            // a service.
            s = s.copy(useNas = false, useOnline = services.isNotEmpty())
        } else if (url1.isNotEmpty()) {
            val parsed1 = NasAddress.parse(url1)
            // An unreadable main address does not stop the migration: useNas becomes false and a1
            // becomes an empty NasAddress.
            if (parsed1 == null) {
                problems = true
                report += "adresse principale illisible : gardée dans l'ancien réglage"
            }
            // Only a non-empty secondary URL is parsed; otherwise parsed2 is null and no warning
            // is added.
            val parsed2 = url2.takeIf { it.isNotEmpty() }?.let { NasAddress.parse(it) }
            if (url2.isNotEmpty() && parsed2 == null) {
                problems = true
                report += "adresse secondaire illisible : gardée dans l'ancien réglage"
            }
            // Rôle DÉDUIT de l'hôte ; sans secondaire, la place reste au VPN.
            val a2 = parsed2?.first?.let { it.copy(role = HttpRule.deduceRole(it.cleanHost())) }
            val available1 = parsed1 != null
            // True only without a secondary address; a deduced role stays unconfirmed so the user
            // is asked to check it.
            val preferred1 = a2 == null
            s = s.copy(
                useNas = available1,
                a1 = parsed1?.first ?: NasAddress(),
                a2 = a2 ?: NasAddress(role = AddrRole.VPN),
                a2On = a2 != null,
                a2RoleConfirmed = preferred1,
                folder = appFolder(base, user),
                user = user,
                legacyFp = stringOf(old, "")
            )
            sealedNas = stringOf(old, "")
            // "?" is reported when the main address could not be parsed.
            val desc = parsed1?.first?.let { if (it.https) "HTTPS" else "HTTP" } ?: "?"
            report += "adresse principale : $desc" +
                (if (a2 != null) ", adresse secondaire (rôle déduit : ${a2.role.key}, à confirmer)" else "")
            // Checked on s after the copy above, so the newly set addresses are the ones tested.
            if (s.addresses.any { it.needsHttps }) {
                report += "une adresse en HTTP vers l'extérieur : refusée tant qu'elle n'est pas en HTTPS (signalée en orange)"
            }
            report += "${s.folder}/ (inchangé)"
        }

        // Complément : activé et configuré → service en ligne supplémentaire.
        if (kind == "" && boolOf(old, "cloud_on", false) && stringOf(old, "cloud_url").isNotEmpty()) {
            // The extra URL is parsed the same way as the main online account.
            val (p, ku, o) = Providers.parse(stringOf(old, "cloud_url"))
            val cu = stringOf(old, "cloud_user")
            // The id is computed before the add: with no main service it is "1", after one service
            // it is "2".
            services += OnlineService(
                id = (services.size + 1).toString(), provider = p, kdrive = ku, other = o, user = cu,
                folder = appFolder(stringOf(old, "cloud_base"), cu),
                legacyFp = stringOf(old, "cloud_cert")
            )
            // The key uses the size after the add, so it matches the id just assigned: one earlier
            // service gives id "2" and key "2".
            servicePass[services.size.toString()] = stringOf(old, "cloud_pass")
            s = s.copy(useOnline = true)
            report += "service en ligne en complément repris (${p.key})"
        }
        // Services are stored once, after both branches, so in the NAS branch the list is empty
        // unless the extra service was added.
        s = s.copy(services = services)

        // Wi-Fi exigé → cran 1, sinon cran 2.
        val level = if (wifiOnly) 1 else 2
        s = s.copy(level = level)
        report += "synchro automatique : cran $level"
        // keep runs only here, so any password warnings come after the address and level lines in
        // the report.
        val sealedPass = keep(sealedNas, "")
        // Each online password is checked on its own, and a dropped one is reported with its
        // service id.
        val sealedOnline = servicePass.mapValues { (id, v) -> keep(v, "mot de passe du service $id") }

        // Nom d'appareil : réutilisé tel quel ; vide, il reste à choisir.
        val device = stringOf(old, "device_name")
        report += if (device.isNotEmpty()) "nom de l'appareil repris tel quel" else "nom de l'appareil vide : à choisir"

        // problems reflects every warning raised above, including those from keep.
        return Migrated(s, device, sealedPass, sealedOnline, report, problems)
    }
}
