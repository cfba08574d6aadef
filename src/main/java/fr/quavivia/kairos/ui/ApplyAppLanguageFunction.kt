package fr.quavivia.kairos.ui

import fr.quavivia.kairos.ui.settings.AppLanguage
import fr.quavivia.kairos.ui.settings.applyAppLanguage

/**
 * Holds no state, so one shared object serves every caller.
 */
private object ApplyAppLanguageFunction : (AppLanguage) -> Unit {
    override fun invoke(language: AppLanguage) {
        applyAppLanguage(language)
    }
}
