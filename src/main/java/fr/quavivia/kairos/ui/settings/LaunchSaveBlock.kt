package fr.quavivia.kairos.ui.settings

/** Exécute le bloc d'enregistrement, sans autre notification. */

class LaunchSaveBlock(
    private val block: suspend () -> Unit,
) {
    /**
     * Unlike LaunchReminderBlock, this signals no settings change.
     */
    suspend fun run() {
        block()
    }
}
