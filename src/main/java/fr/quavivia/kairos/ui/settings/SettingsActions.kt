package fr.quavivia.kairos.ui.settings

/** Actions de navigation transmises aux réglages. */
data class SettingsActions(
    val onOpenSync: () -> Unit,
    val onOpenTrash: () -> Unit,
    val onOpenThemes: () -> Unit,
    val onRestartOnboarding: () -> Unit,
    /** Ouvre l'aperçu du cadeau d'anniversaire. */
    val onPreviewBirthdayGift: () -> Unit,
    /** Ouvre l'écran de recherche. */
    val onOpenSearch: () -> Unit = {},
)
