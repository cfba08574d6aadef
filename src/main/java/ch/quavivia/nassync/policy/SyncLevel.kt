package ch.quavivia.nassync.policy

import ch.quavivia.nassync.address.NasAddress

/**
 * Crans de la synchro automatique (0 manuel … 3 « Partout »). Le cran 3 sort du réseau de la
 * maison : il n'est appliqué que si toutes les adresses sont en HTTPS, sinon c'est le cran 2.
 */
object SyncLevel {
    fun httpsEverywhere(addresses: List<NasAddress>): Boolean = addresses.all { it.https }

    fun effective(level: Int, addresses: List<NasAddress>): Int =
        if (level >= 3 && !httpsEverywhere(addresses)) 2 else level
}
