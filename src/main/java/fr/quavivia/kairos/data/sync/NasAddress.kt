package fr.quavivia.kairos.data.sync

/**
 * Logique pure (sans Android) de mise en forme de l'adresse NAS saisie : scission et
 * réassemblage en champs (hôte, port, chemin) et saisie assistée de l'IP,
 * sans jamais bloquer la saisie pour un détail secondaire.
 */
object NasAddress {
    private const val HTTP_PORT = 5005
    private const val HTTPS_PORT = 5006

    private const val MAX_PORT = 65535
    private const val MAX_OCTET = 255
    private const val MAX_OCTETS = 4

    /** Le port proposé par défaut lorsque le champ Port est vide, selon le protocole. */
    fun defaultPort(useHttps: Boolean): String = (if (useHttps) HTTPS_PORT else HTTP_PORT).toString()

    /** Les trois parties d'une adresse NAS, prêtes à être éditées séparément. */
    data class Parts(val host: String, val port: String, val path: String)

    /**
     * Scinde [address] (par ex. « nas.local:5006/kairos/ ») en hôte/port/chemin. Une adresse vide
     * donne le port [defaultPort] ; sans port explicite dans l'adresse, reprend 443 (HTTPS) ou 80 (HTTP).
     * Tolère un éventuel schéma [http://] ou [https://] en préfixe.
     */
    fun split(address: String, useHttps: Boolean): Parts {
        val clean = address.trim().substringAfter("://")
        if (clean.isBlank()) return Parts("", defaultPort(useHttps), "")
        val hostAndPort = clean.substringBefore('/')
        val path = clean.removePrefix(hostAndPort).trimEnd('/')
        val host = hostAndPort.substringBefore(':')
        val port = hostAndPort.substringAfter(':', missingDelimiterValue = if (useHttps) "443" else "80")
        return Parts(host = host, port = port, path = path)
    }

    /**
     * Réassemble les parties en adresse « hôte:port » suivie du chemin tel quel ;
     * un port vide est remplacé par [defaultPort].
     */
    fun join(host: String, port: String, path: String, useHttps: Boolean): String {
        val cleanHost = host.trim()
        val cleanPort = port.trim().ifBlank { defaultPort(useHttps) }
        return "$cleanHost:$cleanPort$path"
    }

    /**
     * Vrai pour une IPv4 valide : quatre octets 0-255 séparés par un point (les octets à zéro non
     * significatif, comme « 01 », ne sont pas acceptés).
     */
    fun isValidIp(text: String): Boolean {
        val parts = text.split('.')
        return parts.size == MAX_OCTETS && parts.all { it.isNotEmpty() && it.all { c -> c in '0'..'9' } && it.isOctet() }
    }

    /** Vrai si [text] est vide (le port n'est pas encore saisi) ou une valeur TCP valide (1-65535). */
    fun isValidPort(text: String): Boolean {
        if (text.isBlank()) return true
        val n = text.toIntOrNull() ?: return false
        return n in 1..MAX_PORT
    }

    /** Ne conserve que les chiffres du port saisi, borné à 5 caractères (jamais bloquant). */
    fun formatPortInput(typed: String): String = typed.filter { it in '0'..'9' }.take(5)

    /**
     * Normalise l'IP SANS JAMAIS bloquer la saisie, par analyse caractère par caractère : chaque
     * chiffre s'ajoute au groupe courant tant qu'il reste un octet valide (sinon il ouvre un
     * nouvel octet) ; le séparateur « . » passe au suivant. Un octet complet suivi d'une vraie frappe
     * ouvre le suivant, même sans point (par ex. après effacement d'un « . »). Un caractère parasite
     * est ignoré plutôt que de bloquer.
     */
    fun formatIpInput(previous: String, typed: String): String {
        // « . » et « , » séparent les octets ; seul le chiffre est ajouté à l'octet courant.
        val text = typed.trim().substringAfter("://").substringBefore(':').substringBefore('/')
            .replace(',', '.')
        val octets = mutableListOf("")
        for (char in text) {
            when {
                char == '.' -> if (octets.last().isNotEmpty() && octets.size < MAX_OCTETS) octets.add("")
                char in '0'..'9' -> if (canExtend(octets.last(), char)) {
                    octets[octets.lastIndex] = octets.last() + char
                } else if (octets.size < MAX_OCTETS) {
                    octets.add(char.toString())
                }
            }
        }
        // octet complet + vraie frappe (le texte a grandi) -> nouvel octet, même sans point.
        val lastComplete = octets.last().isNotEmpty() && ('0'..'9').none { canExtend(octets.last(), it) }
        if (typed.length > previous.length && lastComplete && octets.size < MAX_OCTETS) octets.add("")
        return octets.joinToString(".")
    }

    private fun canExtend(octet: String, digit: Char) = (octet + digit).isOctet()

    // octet valide si <= 255, de 1 à 3 chiffres, sans zéro non significatif (« 01 » refusé).
    private fun String.isOctet(): Boolean =
        length <= 3 && (this == "0" || !startsWith("0")) && toInt() <= MAX_OCTET
}
