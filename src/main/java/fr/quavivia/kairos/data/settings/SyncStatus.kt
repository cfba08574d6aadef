package fr.quavivia.kairos.data.settings

/**
 * État de la synchronisation.
 *
 * - [watchSince] : instant depuis lequel le serveur ne répond pas.
 *   `0` = en contact.
 * - [remoteEvents] : nombre d'événements vus sur le serveur à la dernière analyse,
 *   `-1` = inconnu.
 */
data class SyncStatus(
    val state: SyncState = SyncState.NOT_CONFIGURED,
    val lastSyncAt: Long = 0L,
    val lastSyncDevice: String = "",
    val message: String = "",
    val remoteEvents: Int = -1,
    val watchSince: Long = 0L,
)
