package fr.quavivia.kairos.domain

/**
 * Déclencheurs de la vérification de l'icône.
 */
enum class IconTrigger { APP_LEFT, HOURLY, NIGHT, BUTTON, SETTING_OFF }
