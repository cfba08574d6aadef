/*
 * Resets the launcher icon and passes the returned text to onResult.
 */
package fr.quavivia.kairos.ui.settings

class ResetIconBlock(
    private val onResult: (String?) -> Unit,
    private val model: SettingsViewModel,
) {
    suspend fun run() {
        onResult(model.launcherIcons.resetToUsual())
    }
}
