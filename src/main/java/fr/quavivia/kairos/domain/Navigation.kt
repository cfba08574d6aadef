package fr.quavivia.kairos.domain

/**
 * La destination d'un rendez-vous pour la navigation : l'adresse saisie, complétée du lieu choisi
 * quand elle ne nomme pas déjà sa ville.
 */
object Navigation {
    /**
     * La phrase-destination.
     *
     * @param address la désignation SAISIE (l'adresse ou le nom).
     * @param location le lieu ; repli si [address] est vide.
     * @param placeChosen VRAI seulement si [location] a été CHOISIE : elle est alors ajoutée après
     *   l'adresse, sauf si l'adresse contient déjà sa ville (le segment avant la première virgule).
     */
    fun destination(address: String, location: String, placeChosen: Boolean): String {
        val addr = address.trim()
        val loc  = location.trim()
        // A blank address falls back to the location, even when it was not chosen.
        if (addr.isEmpty()) return loc
        if (placeChosen && loc.isNotEmpty()) {
            // Without a comma the whole location is the city. With "Lyon, France", "3 rue X"
            // becomes "3 rue X, Lyon, France".
            val city = loc.substringBefore(',').trim()
            return if (addr.contains(city, ignoreCase = true)) addr else "$addr, $loc"
        }
        return addr
    }
}
