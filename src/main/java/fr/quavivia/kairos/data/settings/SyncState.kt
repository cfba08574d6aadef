package fr.quavivia.kairos.data.settings

/** État du dernier contact avec le serveur à distance. */
enum class SyncState {
    NOT_CONFIGURED,
    OK,
    WARNING,
    ERROR,
    /** Le serveur a cessé de répondre. */
    OUT_OF_REACH,
}
