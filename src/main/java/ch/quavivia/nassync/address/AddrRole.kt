package ch.quavivia.nassync.address

/** À quel réseau appartient une adresse : maison, VPN, ou l'extérieur (Internet). */
enum class AddrRole(val key: String) {
    HOME("home"), VPN("vpn"), OUTSIDE("outside");

    companion object {
        /** Le rôle d'une clé enregistrée ; inconnue ou vide → [HOME]. */
        fun of(key: String): AddrRole = entries.firstOrNull { it.key == key } ?: HOME
    }
}
