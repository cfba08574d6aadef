package ch.quavivia.nassync.address

import java.net.URLDecoder
import org.json.JSONObject

/**
 * Zerlegte NAS-Adresse: IP/Name, Protokoll (HTTP/HTTPS), Port. Ohne
 * individuellen Port gelten die Synology-Drive-Standard-Ports (5005/5006);
 * ein individueller Port ist opt-in. Rolle = welchem Netz der Eintrag gehört.
 */
data class NasAddress(
    val ipMode: Boolean = true,         // true=IP, false=Name
    val host: String = "",
    val https: Boolean = true,          // Synology-Default im Web = HTTPS
    val customPort: Boolean = false,    // false = Standard-Ports, true = `port`
    val port: Int = PORT_HTTPS,
    val role: AddrRole = AddrRole.HOME,
) {
    /** Der Port, der wirklich genutzt wird. */
    val effectivePort: Int
        get() = if (customPort) port else if (https) PORT_HTTPS else PORT_HTTP

    /**
     * Ob für diesen Eintrag HTTPS nötig wäre: ein Klartext-Eintrag, der
     *   - ein Außen-Eintrag ist, oder
     *   - keine private/lokale Adresse hat.
     */
    val needsHttps: Boolean
        get() = !https && (role == AddrRole.OUTSIDE || !HttpRule.isPrivateHost(cleanHost()))

    /** Kein Host eingetragen. */
    val isEmpty get() = host.isBlank()

    /** Host-Kern: IP = normierte Zahlen (ohne führende Nullen), Name = kleingeschrieben. */
    fun cleanHost(): String {
        var h = host.trim().substringAfter("://").substringBefore('/')
        // Einträge nutzen oft Host:Port; der Port steht hier im Port-Feld,
        // darum für URL/Prüfung nur den Host-Kern nehmen.
        if (h.count { it == ':' } == 1) h = h.substringBefore(':')
        if (h.isEmpty()) return ""
        return if (ipMode) {
            if (!isValidIp(h)) "" else h.split('.').joinToString(".") { it.toInt().toString() }
        } else {
            // Unzulässige Namen ergeben keinen Host.
            if (h.matches(Regex("^[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*$"))) h.lowercase() else ""
        }
    }

    /** DSM-Basis-URL; der Port wird immer angehängt.
     *  Individuell mit unbrauchbarem Port → kein Endpunkt. */
    fun url(): String {
        val host = cleanHost(); if (host.isEmpty()) return ""
        val port = when {
            customPort -> port.takeIf { it in 1..65535 } ?: return ""
            https -> PORT_HTTPS
            else -> PORT_HTTP
        }
        return "${if (https) "https" else "http"}://$host:$port"
    }

    /** Basis-URL mit Ordner-Pfad; "" ohne gültige Basis-URL. */
    fun urlWith(folder: String): String {
        val u = url(); if (u.isEmpty()) return ""
        val p = folder.trim('/')
        return "$u/${if (p.isNotEmpty()) "$p/" else ""}"
    }

    fun withHttps(on: Boolean) = copy(https = on)

    // ---- Persistenz ----
    fun toJson(): JSONObject {
        return JSONObject()
            .put("ip", ipMode)
            .put("host", host.trim())
            .put("https", https)
            .put("custom", customPort)
            .put("port", port)
            .put("role", role.key)
    }

    companion object {
        const val PORT_HTTP = 5005     // Synology Drive
        const val PORT_HTTPS = 5006    // Synology Drive

        fun fromJson(o: JSONObject?): NasAddress? {
            if (o == null) return null
            return NasAddress(
                ipMode = o.optBoolean("ip", true),
                host = o.optString("host"),
                https = o.optBoolean("https", true),
                customPort = o.optBoolean("custom", false),
                port = o.optInt("port", PORT_HTTPS),
                role = AddrRole.of(o.optString("role")),
            )
        }

        /** Liest einen gespeicherten NasAddress-JSON-String; null bei leerem oder ungültigem Inhalt. */
        fun fromJson(s: String?): NasAddress? {
            if (s.isNullOrBlank()) return null
            return runCatching { NasAddress.fromJson(JSONObject(s)) }.getOrNull()
        }

        /**
         * Parst Freitext-Eintrag: volle URL ODER nackter Host; der Pfad
         * wird separat (URL-dekodiert) geliefert. null bei ungültigem Eintrag.
         *
         * [defaultHttps]: Protokoll für Einträge ohne Schema und ohne
         * eindeutigen Standard-Port.
         */
        fun parse(
            raw: String,
            role: AddrRole = AddrRole.HOME,
            defaultHttps: Boolean = true,
        ): Pair<NasAddress, String>? {
            val t = raw.trim(); if (t.isEmpty()) return null
            // Schema erkennen; nur http/https sind zulässig.
            val scheme = Regex("^([A-Za-z][A-Za-z0-9+.-]*)://")
                .find(t)?.groupValues?.get(1)?.lowercase()
            if (scheme != null && scheme != "http" && scheme != "https") return null
            val noProto = t.substringAfter("://")
            val auth = noProto.substringBefore('/').substringBefore('?').substringBefore('#')
            val path = noProto.removePrefix(auth).substringBefore('?').substringBefore('#').trim('/')
            val host = auth.substringBefore(':').trim()
            if (host.isEmpty()) return null   // auch `https:///pfad`
            val rawPort = auth.substringAfter(':', "")
            val port = rawPort.toIntOrNull()
            // Ports sind 1..65535.
            if (rawPort.isNotEmpty() && (port == null || port !in 1..65535)) return null
            val https = when {
                scheme == "https" -> true
                scheme == "http" -> false
                port == PORT_HTTPS || port == 443 -> true
                port == PORT_HTTP || port == 80 -> false
                else -> defaultHttps
            }
            val standardPort = if (https) PORT_HTTPS else PORT_HTTP
            val resolvedPort = port ?: if (scheme != null) {
                if (https) 443 else 80
            } else {
                standardPort
            }
            val a = NasAddress(
                ipMode = isValidIp(host), host = host,
                https = https,
                customPort = resolvedPort != standardPort,
                port = resolvedPort,
                role = role,
            )
            if (a.cleanHost().isEmpty()) return null
            // Pfad URL-dekodieren.
            val decodedPath = runCatching { URLDecoder.decode(path.replace("+", "%2B"), Charsets.UTF_8.name()) }
                .getOrNull() ?: return null
            return a to decodedPath
        }

        // ---- IP-Feld-Logik ----
        fun isValidIp(text: String): Boolean {
            val o = text.split('.')
            return o.size == 4 && o.all {
                it.isNotEmpty() && it.length <= 3 && it.all { c -> c in '0'..'9' } && it.toInt() <= 255
            }
        }

        fun formatIpInput(previous: String, typed: String): String {
            val clean = typed.trim().substringAfter("://").substringBefore(':')
                .substringBefore('/').replace(',', '.')
            val parts = mutableListOf("")

            fun canExtend(part: String, digit: Char): Boolean {
                val candidate = part + digit
                return candidate.length <= 3 &&
                    (candidate == "0" || !candidate.startsWith("0")) &&
                    candidate.toInt() <= 255
            }

            for (char in clean) when {
                char in '0'..'9' -> {
                    val last = parts.last()
                    if (canExtend(last, char)) parts[parts.lastIndex] = last + char
                    else if (parts.size < 4) parts.add(char.toString())
                }
                char == '.' && parts.last().isNotEmpty() && parts.size < 4 -> parts.add("")
            }

            val lastComplete = parts.last().isNotEmpty() && ('0'..'9').none {
                canExtend(parts.last(), it)
            }
            if (typed.length > previous.length && lastComplete && parts.size < 4) {
                parts.add("")
            }
            return parts.joinToString(".")
        }

        /**
         * Vier getrennte Oktett-Felder. [parts] soll genau 4 Einträge
         * haben; Tipp/Paste in Oktett [index] kann über mehrere Felder
         * reichen; liefert neue Teile + ggf. Fokus-Sprung auf das
         * nächste Feld.
         */
        fun ipBoxInput(parts: List<String>, index: Int, typed: String): Pair<List<String>, Int?> {
            val p = (parts + listOf("", "", "", "")).take(4).toMutableList()
            val old = p[index]
            val candidates = listOf(typed, typed.removePrefix(old), typed.removeSuffix(old))
                .filter { it.isNotEmpty() }
            for (candidate in candidates) {
                val clean = candidate.trim().substringAfter("://").substringBefore('/')
                    .let { if (it.count { ch -> ch == ':' } == 1) it.substringBefore(':') else it }
                val full = clean.split('.', ',')
                if (full.size == 4 && full.all { it.isNotEmpty() && it.length <= 3 && it.all(Char::isDigit) }) {
                    full.forEachIndexed { i, s -> p[i] = fitOctet(s) }
                    return p to 3
                }
            }
            // Punkte/Kommas mit Ziffern gelten als Sprung ins nächste Feld.
            val dotStarted = (typed.contains('.') || typed.contains(',')) && typed.any { it.isDigit() }
            val digits = typed.filter(Char::isDigit)
            val here = fitOctet(digits.take(3))
            val rest = digits.drop(here.length)
            p[index] = here
            if (rest.isNotEmpty() && index < 3) {
                val (q, forced) = ipBoxInput(p, index + 1, rest)
                return q to (forced ?: (index + 1))
            }
            return p to if ((dotStarted || here.length == 3) && index < 3) index + 1 else null
        }

        /** `123` → `123` (dreistellig ist voll); `256` wird minimal korrigiert. */
        private fun fitOctet(d: String): String {
            var s = d.take(3)
            if ((s.toIntOrNull() ?: 0) > 255) s = s.dropLast(1)
            return s
        }

        /** Ports dürfen nicht mehr Text mitschleppen als eine TCP-Portnummer braucht. */
        fun formatPortInput(typed: String): String = typed.filter { it in '0'..'9' }.take(5)
    }
}
