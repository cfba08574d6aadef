package fr.quavivia.kairos.ui

import android.content.Context
import fr.quavivia.kairos.ui.settings.AppLanguage
import fr.quavivia.kairos.ui.settings.applyAppLanguage

/**
 * Holds only the context the language is applied through.
 */
internal class ApplyAppLanguageFunction(private val context: Context) : (AppLanguage) -> Unit {
    override fun invoke(language: AppLanguage) {
        applyAppLanguage(context, language)
    }
}
