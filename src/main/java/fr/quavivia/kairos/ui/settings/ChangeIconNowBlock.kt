package fr.quavivia.kairos.ui.settings

// Change l'icône immédiatement et transmet le résultat à l'appelant.

class ChangeIconNowBlock(
    private val onResult: (String?) -> Unit,
    private val model: SettingsViewModel,
) {
    /**
     * onResult runs only after changeNow finishes and may receive null.
     */
    suspend fun run() {
        onResult(model.launcherIcons.changeNow())
    }
}
