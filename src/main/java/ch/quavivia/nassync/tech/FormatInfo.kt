package ch.quavivia.nassync.tech

import org.json.JSONArray
import org.json.JSONObject

/**
 * The metadata a module publishes beside its data: the writing [app], the module [format], the
 * [minAppVersion] a reader needs, the [dataFile], the [devices] that wrote it, the [renamed]
 * entries and an open [layout] map.
 */
data class FormatInfo(
    val app: String,
    val format: Int,
    val minAppVersion: Long,
    val dataFile: String,
    val devices: Map<String, Device> = emptyMap(),
    val renamed: List<String> = emptyList(),
    val layout: Map<String, String> = emptyMap(),
) {
    data class Device(val appVersion: Long, val module: String, val seen: Long)

    fun toJson(): String {
        val o = JSONObject()
            .put("app", app)
            .put("format", format)
            .put("minAppVersion", minAppVersion)
            .put("dataFile", dataFile)
        /**
         * Each device's version is stored under "app", matching the key parse reads back into
         * appVersion.
         */
        o.put(
            "devices",
            JSONObject().also { d ->
                devices.forEach { (n, dv) ->
                    d.put(n, JSONObject().put("app", dv.appVersion).put("module", dv.module).put("seen", dv.seen))
                }
            },
        )
        o.put("renamed", JSONArray(renamed))
        o.put("layout", JSONObject().also { l -> layout.forEach { (k, v) -> l.put(k, v) } })
        /**
         * Output is indented by two spaces per level.
         */
        return o.toString(2)
    }

    /** May this device read a module at [moduleFormat]? The capability test. */
    fun allows(appVersion: Long, moduleFormat: Int): Boolean =
        appVersion >= minAppVersion && moduleFormat >= format

    /** True when every device in [others] is on ≥ [minVersion]; unknown devices count as version 0. */
    fun allUpToDate(minVersion: Long, others: List<String>): Boolean =
        others.all { (devices[it]?.appVersion ?: 0L) >= minVersion }

    /** A copy with [device]'s entry set to [appVersion], [module] and [now]. */
    fun with(device: String, appVersion: Long, module: String, now: Long): FormatInfo =
        copy(devices = devices + (device to Device(appVersion, module, now)))

    companion object {
        fun parse(text: String?): FormatInfo? {
            // Null or blank text gives null without attempting to parse.
            if (text.isNullOrBlank()) return null
            // Any throw here, such as malformed JSON or a device entry that is not an object,
            // makes the whole parse return null rather than a partial result.
            return runCatching {
                val o = JSONObject(text)
                val devices = o.optJSONObject("devices")?.let { d ->
                    d.keys().asSequence().associateWith { n ->
                        d.getJSONObject(n).let { Device(it.optLong("app"), it.optString("module"), it.optLong("seen")) }
                    }
                } ?: emptyMap()
                val renamed = o.optJSONArray("renamed")
                val layout = o.optJSONObject("layout")
                // Both keys must exist, so the default of 1 applies only when "format" is present
                // but not a number; a failed require becomes null through runCatching.
                require(o.has("format") && o.has("app"))
                FormatInfo(
                    app = o.optString("app"),
                    format = o.optInt("format", 1),
                    minAppVersion = o.optLong("minAppVersion", 0),
                    dataFile = o.optString("dataFile"),
                    devices = devices,
                    renamed = (0 until (renamed?.length() ?: 0)).map { renamed!!.getString(it) },
                    layout = layout?.let { l -> l.keys().asSequence().associateWith { k -> l.getString(k) } }.orEmpty(),
                )
            }.getOrNull()
        }
    }
}
