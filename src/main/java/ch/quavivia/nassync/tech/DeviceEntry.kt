/*
 * Device register entry that round-trips through JSON: toJson writes the fields and parse reads
 * them back, tolerating missing ones. Retired and legacy are not written, so a parsed entry has
 * them false.
 */
package ch.quavivia.nassync.tech

import org.json.JSONObject

/**
 * Ein Register-Eintrag eines Geräts.
 */
data class DeviceEntry(
    val name: String,
    val user: String = "",
    val appVersion: Long = 0,
    val module: String = "",
    val lastSync: Long = 0,
    val formatMax: Int = 0,
    val retired: Boolean = false,
    val legacy: Boolean = false,
) {
    /** Schlüssel aus Benutzer und Gerätename. */
    val key: String get() = DeviceRegistry.key(user, name)

    /**
     * The indent factor 1 gives one-space-indented, multi-line JSON.
     */
    fun toJson(): String = JSONObject()
        .put("device", name)
        .put("user", user)
        .put("appVersion", appVersion)
        .put("module", module)
        .put("formatMax", formatMax)
        .put("lastSync", lastSync)
        .toString(1)

    companion object {
        /** JSON -> Eintrag; `null`, wenn leer oder nicht parsebar. */
        fun parse(text: String?): DeviceEntry? {
            if (text.isNullOrBlank()) return null
            // Malformed JSON, or a missing name, becomes null instead of an exception.
            return runCatching {
                val o = JSONObject(text)
                // The name comes from "device", or from "name" when "device" is absent or empty;
                // getString throws if "name" is absent too.
                DeviceEntry(
                    name = o.optString("device").ifEmpty { o.getString("name") },
                    user = o.optString("user"),
                    appVersion = o.optLong("appVersion"),
                    module = o.optString("module"),
                    lastSync = o.optLong("lastSync"),
                    formatMax = o.optInt("formatMax"),
                )
            }.getOrNull()
        }
    }
}
