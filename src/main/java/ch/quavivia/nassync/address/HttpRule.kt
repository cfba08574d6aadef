package ch.quavivia.nassync.address

/**
 * Garde-fou transport : du HTTP en clair n’est toléré QUE vers un hôte
 * manifestement privé.
 */
object HttpRule {

    /** IP et noms plausiblement privés : LAN, VPN, CGNAT. */
    fun isPrivateHost(host: String): Boolean {
        val h = host.trim().trim('[', ']').lowercase()
        if (h == "localhost" || h.endsWith(".local") ||
            h.endsWith(".lan") || h.endsWith(".home.arpa") || h.endsWith(".internal")) return true
        return if (NasAddress.isValidIp(h)) {
            val o = h.split('.').map { it.toInt() }
            val (a, b) = o[0] to o[1]
            a == 10 || a == 127 || (a == 172 && b in 16..31) ||
                (a == 192 && b == 168) || (a == 169 && b == 254) ||
                (a == 100 && b in 64..127) // CGNAT
        } else ':' in h && (h == "::1" || h.startsWith("fc") || h.startsWith("fd") ||
                h.startsWith("fe80"))
    }

    /** Le nom résout-il uniquement vers des adresses privées ? Une résolution
     *  vide ou en erreur vaut false. */
    fun resolvesPrivate(host: String): Boolean = runCatching {
        val addrs = java.net.InetAddress.getAllByName(host)
        addrs.isNotEmpty() && addrs.all {
            it.isSiteLocalAddress || it.isLoopbackAddress || it.isLinkLocalAddress ||
                isPrivateHost(it.hostAddress ?: "")
        }
    }.getOrElse { false }

    /** Schéma toléré vers ce niveau d’adresse ? HTTPS : toujours. Du HTTP
     *  seulement vers un hôte privé, et sous le niveau 3. */
    fun allowed(url: String, level: Int, resolve: Boolean = true): Boolean {
        val u = url.trim().lowercase()
        return when {
            u.startsWith("https://") -> true
            !u.startsWith("http://") -> true // autre schéma : hors du ressort de cette règle
            level >= 3 -> false
            else -> {
                val rest = u.removePrefix("http://").substringBefore('/')
                val host = if (rest.startsWith("[")) rest.substringBefore(']') + "]"
                else rest.substringBefore(':')
                isPrivateHost(host) ||
                    (resolve && !NasAddress.isValidIp(host) && resolvesPrivate(host))
            }
        }
    }

    /** Rôle déduit d’un hôte. */
    fun deduceRole(host: String): AddrRole =
        if (isPrivateHost(host)) AddrRole.VPN else AddrRole.OUTSIDE
}
