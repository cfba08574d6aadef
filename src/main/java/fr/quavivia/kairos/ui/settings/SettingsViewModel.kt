package fr.quavivia.kairos.ui.settings

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/** Langue courante d'après les locales d'application AppCompat ; SYSTEM par défaut. */
fun currentAppLanguage(): AppLanguage {
    val tags = AppCompatDelegate.getApplicationLocales().toLanguageTags()
    // Empty tags are skipped since any string starts with one, and only the leading locale is
    // matched.
    return AppLanguage.entries.firstOrNull { it.tag.isNotEmpty() && tags.startsWith(it.tag) }
        ?: AppLanguage.SYSTEM
}

fun applyAppLanguage(language: AppLanguage) {
    // An empty list defers to the system locales.
    AppCompatDelegate.setApplicationLocales(
        if (language == AppLanguage.SYSTEM) LocaleListCompat.getEmptyLocaleList()
        else LocaleListCompat.forLanguageTags(language.tag),
    )
}
