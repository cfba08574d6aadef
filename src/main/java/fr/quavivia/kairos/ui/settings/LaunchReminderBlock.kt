package fr.quavivia.kairos.ui.settings

import fr.quavivia.kairos.data.repo.DataChange

/** Exécute le bloc puis signale un changement des paramètres. */

class LaunchReminderBlock(
    private val block: suspend () -> Unit,
    private val model: SettingsViewModel,
) {
    suspend fun run() {
        block()
        // This is sent only after block returns; if block throws, nothing is notified.
        model.tracker.notifyOnly(DataChange.SETTINGS)
    }
}
