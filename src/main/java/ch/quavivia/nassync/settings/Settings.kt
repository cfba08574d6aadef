/*
 * Holds the sync and backup settings as one immutable value and converts it to and from a JSON
 * object. Derived properties compute the active address list, the level applied to those
 * addresses, and whether enough is set to sync with the NAS. nasConfig and serviceConfig turn
 * these values plus a caller-supplied password into a NasConfig, either for the NAS addresses or
 * for a single online service. fromJson reads the keys that toJson writes, and for any missing key
 * it falls back to the same default the constructor uses.
 */
package ch.quavivia.nassync.settings

import ch.quavivia.nassync.address.AddrRole
import ch.quavivia.nassync.address.NasAddress
import ch.quavivia.nassync.net.NasConfig
import ch.quavivia.nassync.policy.SyncLevel
import org.json.JSONArray
import org.json.JSONObject

/** Settings as one JSON document. */
data class Settings(
    val useNas: Boolean = true,
    val useOnline: Boolean = false,
    val a1: NasAddress = NasAddress(),
    val a2: NasAddress = NasAddress(role = AddrRole.VPN),
    val a2On: Boolean = false,
    val a2RoleConfirmed: Boolean = true,
    val folder: String = "",
    val dataFile: String = "",
    val user: String = "",
    val pins: Map<String, String> = emptyMap(),
    val legacyFp: String = "",
    val level: Int = 1,
    val notWhenLow: Boolean = true,
    val chargingOnly: Boolean = false,
    val vpnPackage: String = "",
    val quietOn: Boolean = false,
    val quietFrom: Int = 1320,      // min since midnight, 22:00
    val quietTo: Int = 420,         // 07:00
    val silent: Boolean = false,
    val services: List<OnlineService> = emptyList(),
    val backupAuto: Boolean = true,
    val backupEncrypt: Boolean = false,
    val encryptExport: Boolean = false,
) {
    /** The active address list: #1 only if not empty; #2 only if enabled AND not empty. */
    val addresses: List<NasAddress>
        get() = listOf(a1).filter { !it.isEmpty } +
                if (a2On) listOf(a2).filter { !it.isEmpty } else emptyList()

    /** Level actually applied, given the active addresses. */
    val effectiveLevel: Int
        get() = SyncLevel.effective(level, addresses)

    /** The NAS is enabled, the first address has a URL and a user name is set. */
    val nasConfigured: Boolean
        get() = useNas && a1.url().isNotEmpty() && user.isNotBlank()

    /** The sync config for the active address list; [preferred], if among the URLs, is moved to the front. */
    fun nasConfig(pass: String, preferred: String? = null): NasConfig {
        // Takes the URLs of the active addresses in order and drops empty ones, so an address that
        // is not empty but yields no URL never reaches the config.
        val filtered = addresses.map { it.url() }.filter { it.isNotEmpty() }
        // The preferred URL is used only if it is one of the filtered URLs; a null or unknown
        // value keeps the original order.
        val urls = if (preferred != null && filtered.contains(preferred)) {
            // Example: with filtered [A, B] and preferred B, the result is [B, A]; minus removes
            // only the first match, so a duplicate B would stay later in the list.
            listOf(preferred) + (filtered - preferred)
        } else {
            filtered
        }
        // Level comes from effectiveLevel rather than the raw level, and both the legacy
        // fingerprint and the per-URL pins are passed on.
        return NasConfig(
            urls = urls, base = folder, user = user, pass = pass,
            pinnedSha256 = legacyFp, pins = pins, level = effectiveLevel
        )
    }

    /** Config for one online service. */
    fun serviceConfig(s: OnlineService, pass: String): NasConfig = NasConfig(
        urls = listOf(s.davUrl()).filter { it.isNotEmpty() }, base = s.folder, user = s.user,
        pass = pass, pinnedSha256 = s.legacyFp,
        pins = if (s.pin.isNotEmpty()) mapOf(s.davUrl() to s.pin) else emptyMap(),
        level = effectiveLevel
    )

    /**
     * Pins become a nested object keyed by the map keys, and services become an array in list
     * order; the keys must match those read in fromJson.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("useNas", useNas).put("useOnline", useOnline)
        .put("a1", a1.toJson()).put("a2", a2.toJson())
        .put("a2On", a2On).put("a2RoleConfirmed", a2RoleConfirmed)
        .put("folder", folder).put("dataFile", dataFile).put("user", user)
        .put("pins", JSONObject().also { o -> pins.forEach { (k, v) -> o.put(k, v) } })
        .put("legacyFp", legacyFp).put("level", level).put("notWhenLow", notWhenLow)
        .put("chargingOnly", chargingOnly).put("vpnPackage", vpnPackage)
        .put("quietOn", quietOn).put("quietFrom", quietFrom).put("quietTo", quietTo)
        .put("silent", silent)
        .put("services", JSONArray().also { a -> services.forEach { a.put(it.toJson()) } })
        .put("backupAuto", backupAuto).put("backupEncrypt", backupEncrypt)
        .put("encryptExport", encryptExport)

    companion object {
        fun fromJson(text: String?): Settings? {
            // Null or blank text gives null rather than default settings, so the caller chooses
            // what to fall back to.
            if (text.isNullOrBlank()) return null
            // Any exception while parsing yields null instead of partly filled settings; this
            // covers malformed JSON, a pin value that getString rejects, and a failing service
            // entry.
            return runCatching {
                // p and sv are null when their keys are missing or hold another type, which gives
                // empty pins and an empty service list.
                val o = JSONObject(text); val p = o.optJSONObject("pins"); val sv = o.optJSONArray("services")
                // sv!! is evaluated only when sv is non-null, because the index range is empty
                // otherwise.
                Settings(
                    useNas = o.optBoolean("useNas", true), useOnline = o.optBoolean("useOnline"),
                    a1 = NasAddress.fromJson(o.optJSONObject("a1"))
                        ?: NasAddress(),
                    a2 = NasAddress.fromJson(o.optJSONObject("a2"))
                        ?: NasAddress(role = AddrRole.VPN),
                    a2On = o.optBoolean("a2On"),
                    a2RoleConfirmed = o.optBoolean("a2RoleConfirmed", true),
                    folder = o.optString("folder"), dataFile = o.optString("dataFile"), user = o.optString("user"),
                    pins = if (p != null) p.keys().asSequence().associateWith(p::getString) else emptyMap(),
                    legacyFp = o.optString("legacyFp"), level = o.optInt("level", 1),
                    notWhenLow = o.optBoolean("notWhenLow", true), chargingOnly = o.optBoolean("chargingOnly"),
                    vpnPackage = o.optString("vpnPackage"), quietOn = o.optBoolean("quietOn"),
                    quietFrom = o.optInt("quietFrom", 1320), quietTo = o.optInt("quietTo", 420),
                    silent = o.optBoolean("silent"),
                    services = (0 until (sv?.length() ?: 0)).map { OnlineService.fromJson(sv!!.getJSONObject(it)) },
                    backupAuto = o.optBoolean("backupAuto", true),
                    backupEncrypt = o.optBoolean("backupEncrypt"),
                    encryptExport = o.optBoolean("encryptExport")
                )
            }.getOrNull()
        }
    }
}
